/*
 * Stand-in for the Xiaomi mediation SDK (not served by any registry): the error an ad service
 * answers with.
 */
package com.xiaomi.ad.mediation;

public class MMAdError {
    public static final int LOAD_INVALID_REQUEST = -100;

    public final int errorCode;
    public final String errorMessage;

    public MMAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "MMAdError{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }
}
