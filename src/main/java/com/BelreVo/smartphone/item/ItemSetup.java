/*
 * Adds no behaviour to LinearLayout and offers only the XML constructor, so it is created by
 * inflating layouts.
 */
package com.BelreVo.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A group of rows on the setup screen.
 */
public class ItemSetup extends LinearLayout {

    public ItemSetup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
