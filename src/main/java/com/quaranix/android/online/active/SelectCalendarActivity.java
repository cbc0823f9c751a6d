/*
 * Lets the user pick a date on year, month and day wheels that start at today. Save returns the
 * wheel's time string to the caller under "date" with result code 4, while back closes the screen
 * without setting a result.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.quaranix.android.lib.ScreenInfo;
import com.quaranix.android.lib.WheelMain;

import java.util.Calendar;

public class SelectCalendarActivity extends Activity implements View.OnClickListener{

	public WheelMain wheelMain;
    public ImageView mBackImageView;     //返回
    public ImageView mSaveImageView;


	public int FROM_STATE=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_select_calendar);
		
		mBackImageView=(ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);	

		mSaveImageView=(ImageView) findViewById(R.id.mSaveImageView);
		mSaveImageView.setOnClickListener(this);
		
		ScreenInfo screenInfo = new ScreenInfo(SelectCalendarActivity.this);
		wheelMain=new WheelMain(findViewById(R.id.timePicker));
		// The wheel gets the screen height before initDateTimePicker builds the wheels.
		wheelMain.screenheight=screenInfo.getHeight();
		
		Calendar calendar=Calendar.getInstance();
		int year=calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0), and it is passed on unchanged.
		int month=calendar.get(Calendar.MONTH);
		int day=calendar.get(Calendar.DAY_OF_MONTH);
		
		wheelMain.initDateTimePicker(R.id.year,R.id.month, R.id.day, year, month, day);

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
            // No result is set here, so the caller gets the default RESULT_CANCELED.
            finish();
			break;
		case R.id.mSaveImageView:
			Log.i("mlog", "wheelMain.getTime():"+wheelMain.getTime());
            Intent intent = new Intent();
            intent.putExtra("date", wheelMain.getTime());
            // Callers must look for result code 4 to read the "date" extra.
            setResult(4, intent);
            finish();
			break;
		default:
			break;
		}
	}
	
}
