/*
 * Supplies the default privacy switches: every boolean check returns true, and getImei, getOaid
 * and getLocation return null. A subclass overrides only the methods whose answer it wants to
 * change. The class is abstract but declares no abstract method, so a caller must create a
 * subclass, which may be anonymous, even to keep every default.
 */
package com.xiaomi.ad.mediation;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

/**
 * 隐私保护的一些控制
 *
 * 如果应用申请了对应的权限点，并且此方法没有返回false，则允许获取相关信息
 */
public abstract class AggregationPrivacyController {
    public static ChangeQuickRedirect changeQuickRedirect;

    public boolean isCanUseWriteExternal() {
        return true;
    }

    /**
     *  是否可以收集位置信息
     */
    public boolean isCanUseLocation() {
        return true;
    }

    /**
     * 是否可以收集设备标识：IMEI/MEID
     */
    public boolean isCanUsePhoneState() {
        return true;
    }

    /**
     * 返回空将不回传imei到底层，返回非空需要调用方自己保证字符串可用性
     */
    public String getImei() {
        return null;
    }

    /**
     * 是否可以使用android id
     */
    public boolean isCanUseAndroidId() {
        return true;
    }

    /**
     * 是否可以获取应用列表
     */
    public boolean isCanGetAppList() {
        return true;
    }

    /**
     * 是否可以使用WiFi状态
     */
    public boolean isCanUseWifiState() {
        return true;
    }

    /**
     * 是否可以获取手机移动ip
     */
    public boolean isCanGetMobileIpAddress() {
        return true;
    }

    /**
     * 是否可以获取移动wifi ip
     */
    public boolean isCanGetWifiIpAddress() {
        return true;
    }

    /**
     * 是否可以采集传感器信息
     */
    public boolean isCanUseSensor() {
        return true;
    }

    /**
     * 是否可以使用麦克风权限
     */
    public boolean isCanUseRecordAudio() {
        return true;
    }


    /**
     * By default no OAID is supplied; an override returns one.
     */
    public String getOaid() {
        return null;
    }

    /**
     * By default no location is supplied; an override can return an AggregationLocation carrying
     * latitude and longitude.
     */
    public AggregationLocation getLocation() {
        return null;
    }

}
