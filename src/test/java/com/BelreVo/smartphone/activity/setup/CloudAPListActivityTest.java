/*
 * Robolectric tests that start CloudAPListActivity with four extras and read back the result it
 * sets. open builds the screen through setup(), so its fields are prefilled from the extras before
 * a test reads them. OK must finish with RESULT_OK and return the edited SSID along with the
 * password, cipher and CloudACTIVE as given. Clear must return RESULT_CANCELED, yet still carry a
 * result Intent whose CloudACTIVE is "0".
 */
package com.BelreVo.smartphone.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.BelreVo.smartphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The cloud AP screen as SetupAllActivity starts it: prefilled from the extras, OK returns the AP,
 * Clear returns CloudACTIVE "0".
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAPListActivityTest {

    private CloudAPListActivity open() {
        Intent intent = new Intent().putExtra("SSID", "home").putExtra("PASSWORD", "pw").putExtra("CIPHER", "UNKNOWN")
                .putExtra("CloudACTIVE", "1");
        return Robolectric.buildActivity(CloudAPListActivity.class, intent).setup().get();
    }

    @Test
    public void okReturnsTheApGiven() {
        CloudAPListActivity activity = open();
        EditText ssid = (EditText) activity.findViewById(R.id.CloudAP_SSID_Input);
        assertEquals("home", ssid.getText().toString());
        ssid.setText("office");
        // Only the SSID was edited, so the other three extras must come back exactly as given.
        activity.findViewById(R.id.CloudAP_OK).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        assertEquals("office", data.getStringExtra("SSID"));
        assertEquals("pw", data.getStringExtra("PASSWORD"));
        assertEquals("UNKNOWN", data.getStringExtra("CIPHER"));
        assertEquals("1", data.getStringExtra("CloudACTIVE"));
    }

    @Test
    public void clearDropsTheCloudAp() {
        CloudAPListActivity activity = open();
        activity.findViewById(R.id.CloudAP_Clear).performClick();
        // Clear cancels but still sets a result Intent, so the caller can read CloudACTIVE from
        // it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("CloudACTIVE"));
    }
}
