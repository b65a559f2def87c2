/*
 * Stand-in for Umeng analytics (not served by any registry): the set-up calls CommonSdk makes.
 * It only records that analytics were set up and logs it; nothing leaves the device.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean inited;

    /** before the player's consent: no collection yet */
    public static void preInit(Context context, String appkey, String channel) {
        Log.i("Umeng", "preInit " + appkey + " " + channel);
    }

    /** after the player's consent: collection starts */
    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        inited = true;
        Log.i("Umeng", "init " + appkey + " " + channel + " " + deviceType);
    }

    public static boolean isInit() {
        return inited;
    }
}
