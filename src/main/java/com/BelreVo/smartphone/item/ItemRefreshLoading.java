/*
 * A LinearLayout that inflates item_refresh_loading into itself from either constructor.
 */
package com.BelreVo.smartphone.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.BelreVo.smartphone.R;

public class ItemRefreshLoading extends LinearLayout {
    private static final String TAG = "ItemRefreshLoading" ;
    private Context mContext ;
    private View view ;
    public ItemRefreshLoading(Context context) {
        super(context);
        mContext = context ;
        setUpViews();
    }

    public ItemRefreshLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context ;
        setUpViews();
    }

    private void setUpViews(){
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root given, inflate attaches the layout to this view and returns that root, so
        // view refers to this layout.
        view = layoutInflater.inflate(R.layout.item_refresh_loading, this);
    }
}
