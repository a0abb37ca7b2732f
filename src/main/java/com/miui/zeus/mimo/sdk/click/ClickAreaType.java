/*
 * The part of an ad that a tap landed on.
 */
package com.miui.zeus.mimo.sdk.click;

public enum ClickAreaType {
    TYPE_PICTURE,
    TYPE_ADMARK,
    TYPE_BRAND,
    TYPE_SUMMARY,
    TYPE_OTHER,
    TYPE_BUTTON,
    TYPE_COUNTDOWN,
    TYPE_FORWARD,
    TYPE_ICON
}
