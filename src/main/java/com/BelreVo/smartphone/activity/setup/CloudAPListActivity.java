/*
 * Edits the camera's cloud AP in three text fields and returns the answer to the caller through
 * setResult. Absent extras show as empty fields. The "UNKNOWN" cipher round-trips as an empty
 * cipher field, so the user never sees or types it. Each button finishes the activity with its own
 * result.
 */
package com.BelreVo.smartphone.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.BelreVo.smartphone.R;

/**
 * The access point the camera joins for the cloud mode. Started for a result by SetupAllActivity
 * with the extras SSID, PASSWORD, CIPHER and CloudACTIVE of the AP it knows (none when it knows
 * none). OK returns RESULT_OK with the AP given and CloudACTIVE "1"; Clear returns
 * RESULT_CANCELED with CloudACTIVE "0", which drops the cloud AP; Cancel returns nothing.
 */
public class CloudAPListActivity extends Activity {
	public static final String TAG = "CloudAPListActivity";
	/**
	 * The cipher of an AP whose cipher is not given; SetupAllActivity writes it as an empty CIPHER.
	 */
	private static final String CIPHER_UNKNOWN = "UNKNOWN";

	private EditText ssid_et, password_et, cipher_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_cloud_ap);
		ssid_et = (EditText) findViewById(R.id.CloudAP_SSID_Input);
		password_et = (EditText) findViewById(R.id.CloudAP_Password_Input);
		cipher_et = (EditText) findViewById(R.id.CloudAP_Cipher_Input);
		Intent intent = getIntent();
		// textOf turns an absent extra into "", so setText never gets null and the equals check
		// below cannot hit null.
		ssid_et.setText(textOf(intent.getStringExtra("SSID")));
		password_et.setText(textOf(intent.getStringExtra("PASSWORD")));
		String cipher = textOf(intent.getStringExtra("CIPHER"));
		// For example, a CIPHER of "UNKNOWN" shows as an empty field, while "WPA2" shows as given.
		cipher_et.setText(cipher.equals(CIPHER_UNKNOWN) ? "" : cipher);

		((Button) findViewById(R.id.CloudAP_OK)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ssid = ssid_et.getText().toString().trim();
				// Without an SSID there is no AP to give.
				if (ssid.equals("")) {
					return;
				}
				String cipher = cipher_et.getText().toString().trim();
				Intent data = new Intent();
				data.putExtra("SSID", ssid);
				// Unlike the SSID and cipher, the password is not trimmed, so leading and trailing
				// spaces are kept as typed.
				data.putExtra("PASSWORD", password_et.getText().toString());
				// An empty field becomes "UNKNOWN", the reverse of the mapping in onCreate.
				data.putExtra("CIPHER", cipher.equals("") ? CIPHER_UNKNOWN : cipher);
				data.putExtra("CloudACTIVE", "1");
				setResult(RESULT_OK, data);
				finish();
			}
		});
		((Button) findViewById(R.id.CloudAP_Clear)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("CloudACTIVE", "0");
				// Clear and Cancel both return RESULT_CANCELED. The caller tells them apart by
				// this data: CloudACTIVE "0" here, no data intent at all for Cancel.
				setResult(RESULT_CANCELED, data);
				finish();
			}
		});
		((Button) findViewById(R.id.CloudAP_Cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private static String textOf(String value) {
		return value == null ? "" : value;
	}

}
