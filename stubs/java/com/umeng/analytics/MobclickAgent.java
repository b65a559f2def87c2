/*
 * Stand-in for Umeng analytics (not served by any registry): the event and page calls CommonSdk
 * makes. Events are written to the log (tag "Umeng") once UMConfigure.init ran, as the real
 * agent only reports after the player's consent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class MobclickAgent {
    private static void report(String what) {
        if (UMConfigure.isInit()) Log.i("Umeng", what);
    }

    public static void onEvent(Context context, String eventId) {
        report("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        report("event " + eventId + " " + label);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        report("event " + eventId + " " + map);
    }

    public static void onResume(Context context) {
        report("resume " + context);
    }

    public static void onPause(Context context) {
        report("pause " + context);
    }

    public static void onKillProcess(Context context) {
        report("kill process");
    }
}
