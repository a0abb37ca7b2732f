/*
 * A pulsing translucent mask drawn over a view, such as a download button, to draw the user's tap.
 * The mask lives in the view's overlay, so the view's own drawing and layout are untouched.
 */
package app.effect;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

public class ClickMaskView {

    private final ValueAnimator animator = ValueAnimator.ofInt(0, 96);
    private final ColorDrawable mask = new ColorDrawable(Color.WHITE);
    private View target;

    /**
     * With reverse the mask fades in and out again; without it, it fades in and starts over.
     */
    public ClickMaskView(boolean reverse) {
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(reverse ? ValueAnimator.REVERSE : ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mask.setAlpha((Integer) animation.getAnimatedValue());
                mask.setBounds(0, 0, target.getWidth(), target.getHeight());
            }
        });
    }

    /**
     * Moves the mask from the view it was on, if any, to this one.
     */
    public void attach(View view) {
        if (target != null) {
            target.getOverlay().remove(mask);
        }
        target = view;
        mask.setAlpha(0);
        target.getOverlay().add(mask);
    }

    public void start() {
        animator.start();
    }

    public void stop() {
        animator.cancel();
        mask.setAlpha(0);
    }

    public boolean isRunning() {
        return animator.isRunning();
    }
}
