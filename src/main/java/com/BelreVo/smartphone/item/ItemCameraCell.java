/*
 * A plain View whose connecting-state and camera-name setters accept values but do nothing with
 * them.
 */
package com.BelreVo.smartphone.item;

import android.content.Context;
import android.view.View;

public class ItemCameraCell extends View {

    public ItemCameraCell(Context context) {
        super(context);
    }

    public void setConnecting(boolean connecting){

    }
    public void setCameraName(String name){

    }

}
