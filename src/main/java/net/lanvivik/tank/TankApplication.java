/*
 * On each process start, onCreate builds XiaomiAds from the six placement ids in AD_IDS before any
 * activity is created.
 */
package net.lanvivik.tank;

import android.app.Application;

import com.jallerel.sdk.XiaomiAds;

/** 应用入口：先建好小米广告 sdk（开屏、banner、插屏、激励视频广告位） */
public class TankApplication extends Application {

    static final String[] AD_IDS = {"tank_splash", "tank_banner", "tank_inter", "tank_reward", "tank_native_banner", "tank_native_inter"};

    @Override
    public void onCreate() {
        super.onCreate();
        new XiaomiAds(this, AD_IDS);
    }
}
