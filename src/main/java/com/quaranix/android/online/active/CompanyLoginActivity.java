/*
 * Collects a name and password, checks them locally, then runs the login request on a background
 * thread and hands the raw response string to MyHandler on the main thread. The handler parses the
 * JSON reply. On state "yes" it stores the returned user id and the entered name in Basic's static
 * fields, saves the credentials to the "USERINFO" preferences if the box is checked, and closes
 * the screen; otherwise it shows the server's errorMsg. The thread field doubles as a busy flag:
 * it is set when a request starts and cleared by stopThread when the reply arrives or the activity
 * is destroyed.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业登录Activity
 */
public class CompanyLoginActivity extends Activity implements OnClickListener{

	public EditText mLoginNameEditText;
	public EditText mLoginPwdEditText;
	public Button mLoginButton;
	public ImageView mBackImageView;
	public PromptMessage mPromptMessage;
	public CheckBox mRememberPwdCheckbox;
	private SharedPreferences sharedPreferences;
	
	/**
	 * MyHandler reaches the activity only through a weak reference, so a pending reply does not
	 * keep a closed screen reachable.
	 */
	public MyHandler mHandler = new MyHandler(this);
	public Thread thread;
	/**
	 * Copied from the text fields in ValiLogin just before the worker thread reads them.
	 */
	public String loginName,loginPwd;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//不显示Activity的Title  
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_company_login);
		
		// Must exist before any click, since every validation failure and the loading state are
		// reported through it.
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		
		initView();
	}
	private void initView(){
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mLoginNameEditText = (EditText)findViewById(R.id.mLoginNameEditText);
		mLoginPwdEditText = (EditText)findViewById(R.id.mLoginPwdEditText);
		mLoginButton = (Button)findViewById(R.id.mLoginButton);
		mLoginButton.setOnClickListener(this);
		mRememberPwdCheckbox = (CheckBox)findViewById(R.id.mRemberPwdCheckbox);
		// ISCHECK restores the checkbox, while USERNAME and USERPWD are written only by a
		// successful login in MyHandler with the box checked.
		sharedPreferences=getSharedPreferences("USERINFO", Context.MODE_PRIVATE);		
	    //判断记住密码多选框的状态
	    if(sharedPreferences.getBoolean("ISCHECK", false))
	    {
	      //设置默认是记录密码状态
	      mRememberPwdCheckbox.setChecked(true);
	      mLoginNameEditText.setText(sharedPreferences.getString("USERNAME", ""));
	      mLoginPwdEditText.setText(sharedPreferences.getString("USERPWD", ""));

	    }
		// Only the flag is saved on toggle. Unchecking leaves the stored name and password in
		// place, but they are no longer filled in on the next open.
		mRememberPwdCheckbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//判断记住密码多选框的状态
				if(mRememberPwdCheckbox.isChecked()){
					//保存记住密码的勾选状态
					sharedPreferences.edit().putBoolean("ISCHECK", true).commit();

				}else{
					sharedPreferences.edit().putBoolean("ISCHECK", false).commit();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.mLoginButton:
				ValiLogin();
				break;
			case R.id.mBackImageView:
				this.finish();
				// Sets the slide animation for the closing transition; it is called right after
				// finish so that exit uses it.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			default:break;
		}
	}
	
	/**
	 * 验证登录
	 */
	private void ValiLogin(){
		// The checks run in order and the first failure wins. For example, name "abc" with an
		// empty password reports user_09, not the length error.
		loginName = mLoginNameEditText.getText().toString();
		loginPwd = mLoginPwdEditText.getText().toString();
		if("".equals(loginName)){
			mPromptMessage.ErrorPrompt(getString(R.string.user_08));
		}else if("".equals(loginPwd)){
			mPromptMessage.ErrorPrompt(getString(R.string.user_09));
		}else if(loginName.length()!=11){
			mPromptMessage.ErrorPrompt(getString(R.string.user_10));
		}
		else{
			// A non-null thread means a request is in flight, so this tap is ignored rather than
			// queued.
			if(thread==null){
				mPromptMessage.LoadingPrompt(false, getString(R.string.loading_02));
				thread = new Thread(new Runnable(){
					@Override
					public void run() {
						// Stays "" if CompanyLogin throws, so the handler still gets a message and
						// closes the loading prompt. Parsing "" then throws and is only logged.
						String result ="";
						try{
							result = BasicDataSource.CompanyLogin(loginName,loginPwd);
						}catch(JSONException e){
							Log.i("mlog", "异常信息为:"+e.getMessage());
						}
						Message message = new Message();
						message.what = 0;
						message.obj = result;
						mHandler.sendMessage(message);
					}
				});
				if(!thread.isAlive()){ 
					thread.start();
				}
			}
		}
	}
	private void stopThread(){
		if(thread!=null){
			// Setting thread to null is what lets ValiLogin start another request.
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}
	static class MyHandler extends Handler {
		WeakReference<CompanyLoginActivity> mActivity;

		public MyHandler(CompanyLoginActivity activity) {
			mActivity = new WeakReference<CompanyLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CompanyLoginActivity activity = mActivity.get();
			// The busy flag is cleared first, so even a reply that fails to parse leaves the
			// button able to retry.
			activity.stopThread();
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			String result = msg.obj.toString();
			switch (msg.what) {
			case 0:
				try{
					JSONObject jsonObject = new JSONObject(result);
					String state = jsonObject.getString("state");
					if("yes".equals(state)){
						// data holds a JSON array as a string; only the UserId of its first
						// element is used.
						JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
						Basic.UserID = jsonArray.getJSONObject(0).getString("UserId");
						// The name is read from the edit text when the reply arrives, not from
						// loginName.
						Basic.UserName =activity.mLoginNameEditText.getText().toString();
						if (activity.mRememberPwdCheckbox.isChecked()){
					        Editor editor = activity.sharedPreferences.edit();
					        editor.putString("USERNAME", activity.mLoginNameEditText.getText().toString());
					        editor.putString("USERPWD",activity.mLoginPwdEditText.getText().toString());
					        // AUTOLOGIN is written only here and is not read anywhere in this
					        // class.
					        editor.putBoolean("AUTOLOGIN", true);
					        editor.commit();
					     }
						Basic.IsUser = 1;
						activity.finish();
					}
					else{
						activity.mPromptMessage.ErrorPrompt(jsonObject.getString("errorMsg"));
					}
				}catch(JSONException e){
					Log.i("mlog", "JSON解析异常信息为:"+e.getMessage());
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
	
}
