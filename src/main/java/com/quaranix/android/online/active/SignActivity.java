/*
 * Lets the user submit a sign-in value for one job on a chosen date. onCreate reads JobId, UserId
 * and UnitName from the launching intent and sets the date to today. Tapping the date opens
 * SelectCalendarActivity, and its result replaces the date. The sign button checks both inputs,
 * then CompanySign runs the request on a worker thread and posts the raw reply to MyHandler, which
 * parses it on the main thread. The thread field serves as a busy flag: it is set when a request
 * starts and cleared by stopThread in the handler and in onDestroy.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends Activity implements View.OnClickListener {
	/**返回按钮*/
	public ImageView mBackImageView;
	/**签到按钮*/
	public Button mSignButton;
	/**提示*/
	private PromptMessage mPromptMessage;
	/**签到日期*/
	private TextView mBirthdayTextView;
	/**签到数*/
	private EditText mSignEditText;
	/**签到时间*/
	public String date = "";
	
	/**
	 * These stay empty when the activity starts with no extras; UserId may hold several ids
	 * separated by commas.
	 */
	private String JobId = "";
	private String UserId = "";
	private String UnitName = "";
	private TextView mUnitNameTextView;
	
	private Thread thread;
	private MyHandler mHandler = new MyHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			JobId = extras.getString("JobId");
			UserId = extras.getString("UserId");
			UnitName = extras.getString("UnitName");
		}
		
		Calendar calendar = Calendar.getInstance();
		//获取当前年份、月份、日期
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, hence the +1; parts are not zero-padded, so the ninth day
        // of the third month ends in -3-9.
        date = ""+year+"-"+(month+1)+"-"+day;
		
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		
		mUnitNameTextView = (TextView)findViewById(R.id.mUnitNameTextView);
		mUnitNameTextView.setText(UnitName);
		
		mBirthdayTextView = (TextView)findViewById(R.id.mBirthdayTextView);
		mBirthdayTextView.setOnClickListener(this);
		mBirthdayTextView.setText(date);
		mSignEditText = (EditText)findViewById(R.id.mSignEditText);
		mSignButton = (Button)findViewById(R.id.mSignButton);
		mSignButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.mBackImageView:
				finish();
				break;
			case R.id.mBirthdayTextView:
				Intent mDateIntent=new Intent();
				Bundle mDateBundle = new Bundle();
				// The calendar screen is told FROM_STATE "0"; request code 0 is not checked when
				// the result comes back.
				mDateBundle.putString("FROM_STATE", "0");
				mDateIntent.putExtras(mDateBundle);
				mDateIntent.setClass(SignActivity.this, SelectCalendarActivity.class);
				startActivityForResult(mDateIntent, 0);
				break;
			case R.id.mSignButton:
				// An empty date is reported before an empty value, and a request is sent only when
				// both are present.
				if("".equals(date)){
					mPromptMessage.ErrorPrompt("请选择签到日期!");
				}else if("".equals(mSignEditText.getText().toString())){
					mPromptMessage.ErrorPrompt("您还没有输入签到数值哦!");
				}else{
					CompanySign();
				}
				break;
		}
	}
	private void CompanySign(){
		// A tap while a request is in flight does nothing, because thread is cleared only once the
		// handler has the reply.
		if(thread == null){
			mPromptMessage.LoadingPrompt(false,getString(R.string.loading_01));
	        thread = new Thread(new Runnable(){
	        	String result = "";
				@Override
				public void run() {
					try {   
						// A comma marks several user ids and selects CompanySigns; a single id
						// goes to CompanySign.
						if(UserId.contains(",")){
							result = BasicDataSource.CompanySigns(
									JobId,
									mSignEditText.getText().toString(),
									date,
									UserId);
						}else{
							result = BasicDataSource.CompanySign(
									JobId,
									mSignEditText.getText().toString(),
									date,
									UserId);
						}
                    } catch (JSONException e) { 
                        Log.i("mlog", "loadDataSource异常信息:"+e.getMessage()); 
                    } 
					// This is still sent after a JSONException, with result empty, so the handler
					// can close the loading prompt.
					Message message = new Message();
					message.obj = result;
                	message.what = 0;
                	mHandler.sendMessage(message);
				}});
	        if (!thread.isAlive()) {
	        	thread.start();
	        }
		}
	}
	static class MyHandler extends Handler {
		WeakReference<SignActivity> mActivity;

		public MyHandler(SignActivity activity) {
			mActivity = new WeakReference<SignActivity>(activity);
		}

		public void handleMessage(Message msg) {
			final SignActivity activity = mActivity.get();
			// Clearing thread here lets another sign-in start, whatever the reply says.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			String result = msg.obj.toString();
			try {
				// An empty result makes this constructor throw; the exception is only printed, and
				// no prompt comes from the JSON.
				JSONObject mJSONObject = new JSONObject(result);
				if(mJSONObject.getString("state")
					.equals("yes")){
						// When state is "yes", the server's msg is shown and the screen closes a
						// second later; otherwise errorMsg is shown.
						activity.mPromptMessage.ErrorPrompt(mJSONObject.getString("msg"));
						//用postDelayed方式延迟执行跳转界面处理
						new Handler().postDelayed(new Runnable() {
							public void run() {
								activity.finish();
							}
						}, 1000);
			    }else{
				    activity.mPromptMessage.ErrorPrompt(mJSONObject.getString("errorMsg"));
			    }
			} catch (Exception e) {
				e.printStackTrace();
			}
            // This runs after the JSON branch, so a non-empty Basic.msg replaces whichever prompt
            // was just shown.
            if(!Basic.msg.equals("")){
            	activity.mPromptMessage.ErrorPrompt(Basic.msg);
            }
            super.handleMessage(msg);
		}
	}
	private void stopThread() {
		if (thread != null) {
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is used whatever the request and result codes are; its date extra replaces
		// both the stored date and its label.
		if(data != null){
            date = data.getStringExtra("date");
            Log.i("mlog","date:"+data.getStringExtra("date"));
            mBirthdayTextView.setText(date);
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
}
