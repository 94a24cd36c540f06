/*
 * Listens to the orientation sensor through OrientationEventListener and reports only changes of
 * the 90-degree step. The base class's enable() and disable() start and stop the readings.
 */
package com.BelreVo.smartphone.service;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Turns the orientation sensor's degrees into a display rotation (Surface.ROTATION_0 to
 * ROTATION_270, 0 to 3) and tells the listener each time that rotation changes.
 */
public class WindowOrientationService extends OrientationEventListener {

    public interface OnOrientationChangeListener {
        void onOrientationChanged(int rotation);
    }

    private OnOrientationChangeListener onOrientationChangeListener;
    /**
     * Starts at ROTATION_0, so a first reading of 0 to 44 or 315 to 359 degrees reports nothing.
     */
    private int rotation = Surface.ROTATION_0;

    public WindowOrientationService(Context context) {
        super(context);
    }

    public void setOnOrientationChangeListener(OnOrientationChangeListener listener) {
        onOrientationChangeListener = listener;
    }

    /**
     * @param orientation degrees the device is turned clockwise from its natural position
     */
    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Turning the device clockwise turns the display the other way: 90 degrees is
        // ROTATION_270.
        int newRotation = (4 - ((orientation + 45) / 90) % 4) % 4;
        if (newRotation != rotation) {
            rotation = newRotation;
            if (onOrientationChangeListener != null) {
                onOrientationChangeListener.onOrientationChanged(rotation);
            }
        }
    }
}
