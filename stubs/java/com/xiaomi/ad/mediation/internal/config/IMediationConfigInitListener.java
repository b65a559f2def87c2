/*
 * Stand-in for the Xiaomi mediation SDK (not served by any registry): the answer to MiMoNewSdk.init.
 */
package com.xiaomi.ad.mediation.internal.config;

public interface IMediationConfigInitListener {
    void onSuccess();

    void onFailed(int code);
}
