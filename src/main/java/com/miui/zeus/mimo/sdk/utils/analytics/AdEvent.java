/*
 * What the user or the library did with an ad, with the name it is reported under.
 */
package com.miui.zeus.mimo.sdk.utils.analytics;

public enum AdEvent {
    VIEW("view"),
    CLICK("click"),
    CLOSE("close"),
    SKIP("skip");

    private final String value;

    AdEvent(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
