/*
 * Gives the screens hosted by PhoneMainActivity a typed way back to their host by casting the
 * parent activity.
 */
package com.BelreVo.smartphone.activity;

import android.app.Activity;

/**
 * Base of the screens that run as child activities inside PhoneMainActivity.
 */
public class SmartphoneActivity extends Activity {

	/**
	 * The hosting main screen. Only valid while this activity runs inside PhoneMainActivity;
	 * started on its own, getParent() is null and so is the result.
	 */
	public PhoneMainActivity getPhoneMainActivity() {
		return (PhoneMainActivity) getParent();
	}

}
