/*
 * The root of a splash template. It records the gesture that passes through it, so a click on any
 * of its children can be reported with where it began and ended.
 */
package com.miui.zeus.mimo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.click.TouchInfo;

public class EventRecordRelativeLayout extends RelativeLayout {

    private TouchInfo eventInfo = new TouchInfo();

    public EventRecordRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A down starts a new record; an up completes it with the layout's size and screen position.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            eventInfo = new TouchInfo();
            eventInfo.downX = (int) event.getX();
            eventInfo.downY = (int) event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            eventInfo.upX = (int) event.getX();
            eventInfo.upY = (int) event.getY();
            eventInfo.width = getWidth();
            eventInfo.height = getHeight();
            eventInfo.viewX = location[0];
            eventInfo.viewY = location[1];
        }
        return super.dispatchTouchEvent(event);
    }

    public TouchInfo getViewEventInfo() {
        return eventInfo;
    }
}
