/*
 * Stand-in for the Xiaomi game center SDK (a sign-in service, not to be had here): login answers
 * success (code 0) and exit answers "confirm" (10001), each on the main thread like the real
 * game center's own pages would. Only failNextLogin, called by a test, makes a login fail.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class MiCommplatform {
    private static final MiCommplatform instance = new MiCommplatform();
    private int nextLoginCode;

    public static MiCommplatform getInstance() {
        return instance;
    }

    /** the player accepted the privacy terms: nothing to unlock in this stand-in */
    public void onUserAgreed(Activity activity) {
    }

    /** the next miLogin answers this code instead of success */
    public void failNextLogin(int code) {
        nextLoginCode = code;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        int code = nextLoginCode;
        nextLoginCode = 0;
        new Handler(Looper.getMainLooper()).post(() -> listener.finishLoginProcess(code, code == 0 ? new MiAccountInfo() : null));
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onExit(10001));
    }
}
