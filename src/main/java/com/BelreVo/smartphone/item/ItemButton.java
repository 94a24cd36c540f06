/*
 * Adds one callback to Button that fires when a touch ends. The base handling runs first, so
 * clicks and long clicks behave normally. The listener then hears every ACTION_UP or
 * ACTION_CANCEL, whether or not a long press happened.
 */
package com.BelreVo.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A button that also tells when the finger leaves it (lifted, or the touch cancelled), so that a
 * repeat started by a long press can be stopped.
 */
public class ItemButton extends Button {
    private OnReleaseListener releaseListener;

    public ItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnReleaseListener {
        void onReleaseListener();
    }

    public void setReleaseListener(OnReleaseListener releaseListener) {
        this.releaseListener = releaseListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // getActionMasked drops the pointer-index bits, so the comparisons still hold when several
        // fingers are down.
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && releaseListener != null) {
            releaseListener.onReleaseListener();
        }
        return handled;
    }
}
