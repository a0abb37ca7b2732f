/*
 * The errors that the ad views report to their listeners.
 */
package com.miui.zeus.mimo.sdk.utils.error;

public enum MimoAdError {
    ERROR_3000(3000, "no cached image for the ad"),
    ERROR_3001(3001, "invalid arguments or render failure");

    public final int ERROR_CODE;
    public final String ERROR_MSG;

    MimoAdError(int code, String message) {
        this.ERROR_CODE = code;
        this.ERROR_MSG = message;
    }
}
