/* Stand-in for the Xiaomi game center SDK: the exit dialog's answer (10001 = confirm). */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
