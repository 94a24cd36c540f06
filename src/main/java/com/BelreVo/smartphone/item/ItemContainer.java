/*
 * A LinearLayout that shows one child at a time, sized to fill it. showView adds the view when the
 * container is empty and replaces the single child when a different view is passed. It changes
 * nothing when that view is already shown or when two or more children exist.
 */
package com.BelreVo.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ItemContainer extends LinearLayout {
    public static final String TAG = "ItemContainer" ;

    public ItemContainer(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    synchronized public void showView(View view){
        int childViewCount = getChildCount() ;
        if(childViewCount == 0 ){
            addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }else if(childViewCount == 1 &&getChildAt(0) != view ){
            removeAllViews();
            addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

}
