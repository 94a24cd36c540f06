/*
 * Keeps one of three display states in state and applies the selected flag, text colour and
 * background together. Each state's background is held in a field, so setImage_ can swap it later.
 * The constructor starts every tab unselected.
 */
package com.BelreVo.smartphone.item;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.BelreVo.smartphone.R;

/**
 * One tab of the bottom bar: a label on a background image that shows whether the tab is
 * selected, not selected or disabled. A disabled tab still takes clicks: the screen shown decides
 * on the tab change it asks for (CHANGETABBROADCAST).
 */
public class ItemTab extends TextView {
    /**
     * The state values are only compared with each other and are never shown.
     */
    private static final int STATE_SELECT = 0;
    private static final int STATE_UNSELECT = 1;
    private static final int STATE_DISABLE = 2;

    private int image_select = R.drawable.tab_bg_select;
    private int image_unSelect = R.drawable.tab_bg_unselect;
    private int image_disable = R.drawable.tab_bg_disable;
    private int state;

    public ItemTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the field initialisers, so the default unselect image is already in place.
        unSelect();
    }

    public void select() {
        state = STATE_SELECT;
        // setSelected drives any state-list drawables or colours. disable clears it just as
        // unSelect does, and never changes isEnabled, so a disabled tab still gets clicks.
        setSelected(true);
        setTextColor(Color.WHITE);
        setBackgroundResource(image_select);
    }

    public void unSelect() {
        state = STATE_UNSELECT;
        setSelected(false);
        setTextColor(Color.BLACK);
        setBackgroundResource(image_unSelect);
    }

    public void disable() {
        state = STATE_DISABLE;
        setSelected(false);
        setTextColor(Color.GRAY);
        setBackgroundResource(image_disable);
    }

    /**
     * The setImage_ methods replace the image of one state; the tab shows it at once if it is in
     * that state.
     */
    public void setImage_select(int imageId) {
        image_select = imageId;
        if (state == STATE_SELECT) {
            setBackgroundResource(imageId);
        }
    }

    public void setImage_unSelect(int imageId) {
        image_unSelect = imageId;
        if (state == STATE_UNSELECT) {
            setBackgroundResource(imageId);
        }
    }

    public void setImage_disable(int imageId) {
        image_disable = imageId;
        if (state == STATE_DISABLE) {
            setBackgroundResource(imageId);
        }
    }
}
