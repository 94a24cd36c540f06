/*
 * Lets the user pick a date and a 24-hour time for the camera and returns them as int extras. Each
 * extra falls back on its own to the phone's clock, so a caller may pass only some of them.
 */
package com.BelreVo.smartphone.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.BelreVo.smartphone.R;

import java.util.Calendar;

/**
 * Date and time for the camera. Takes the extras YEAR, MONTH (0 to 11), DAY, HOUR and MINUTE,
 * the phone's clock when they are absent, and returns the ones chosen under the same names with
 * RESULT_OK.
 */
public class TimeSettingActivity extends Activity {
	public static final String TAG = "TimeSettingActivity";

	private DatePicker datePicker;
	private TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_time_setting);
		datePicker = (DatePicker) findViewById(R.id.TimeSetting_Date);
		timePicker = (TimePicker) findViewById(R.id.TimeSetting_Time);
		// The 24-hour view keeps HOUR in 0 to 23, the same range as the Calendar.HOUR_OF_DAY
		// default.
		timePicker.setIs24HourView(true);

		// Read once, so every default is the moment onCreate ran.
		Calendar c = Calendar.getInstance();
		Intent intent = getIntent();
		// MONTH uses Calendar's numbering both ways: a caller wanting March passes 2 and gets 2
		// back.
		datePicker.updateDate(intent.getIntExtra("YEAR", c.get(Calendar.YEAR)),
				intent.getIntExtra("MONTH", c.get(Calendar.MONTH)),
				intent.getIntExtra("DAY", c.get(Calendar.DAY_OF_MONTH)));
		timePicker.setCurrentHour(intent.getIntExtra("HOUR", c.get(Calendar.HOUR_OF_DAY)));
		timePicker.setCurrentMinute(intent.getIntExtra("MINUTE", c.get(Calendar.MINUTE)));

		((Button) findViewById(R.id.TimeSetting_OK)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("YEAR", datePicker.getYear());
				data.putExtra("MONTH", datePicker.getMonth());
				data.putExtra("DAY", datePicker.getDayOfMonth());
				data.putExtra("HOUR", timePicker.getCurrentHour());
				data.putExtra("MINUTE", timePicker.getCurrentMinute());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		((Button) findViewById(R.id.TimeSetting_Cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No data intent is set, so the caller gets null data.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

}
