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
    private OnRealseListener realseListener;

    public ItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRealseListener {
        void onRealseListener();
    }

    public void setRealseListener(OnRealseListener realseListener) {
        this.realseListener = realseListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && realseListener != null) {
            realseListener.onRealseListener();
        }
        return handled;
    }
}
