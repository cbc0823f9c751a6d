/*
 * Collects a login name and password, checks them locally, then runs a personal or company login
 * request on a background thread and passes the raw reply string to a main-thread Handler. The
 * Handler parses the JSON reply. On state "yes" it fills the static Basic fields, saves the user
 * info to the USERINFO preferences, returns RESULT_OK and finishes. Otherwise it shows the
 * server's error message. The thread field acts as a busy flag: a request starts only while it is
 * null, and the Handler clears it when the reply arrives.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	public ImageView mBackImageView;
	public EditText mLoginNameEditText;
	public EditText mLoginPwdEditText;
	public Button mLoginButton;
	public Button mRegButton;
	public Button mCompanyLoginButton;
	public CheckBox mRememberPwdCheckbox;
	public PromptMessage mPromptMessage;
	/**
	 * Non-null while a login request is in flight; set by ValiLogin or ValiLoginCompany and
	 * cleared by stopThread.
	 */
	public Thread thread;
	/**
	 * Created with the activity and holds it only weakly, so a reply still queued does not keep a
	 * destroyed activity in memory.
	 */
	public MyHandler mHandler = new MyHandler(this);
	private SharedPreferences sharedPreferences;
	/**
	 * Captured at click time and read by the worker thread, so later edits to the form do not
	 * change a request already running.
	 */
	public String loginName;
	public String loginPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		initView();
	}

	/**
	 * @Description:当前activity初始化
	 */
	private void initView() {
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mLoginNameEditText = (EditText) findViewById(R.id.mLoginNameEditText);
		mLoginPwdEditText = (EditText) findViewById(R.id.mLoginPwdEditText);
		mLoginButton = (Button) findViewById(R.id.mLoginButton);
		mLoginButton.setOnClickListener(this);
		mRegButton = (Button) findViewById(R.id.mRegButton);
		mRegButton.setOnClickListener(this);
		mCompanyLoginButton = (Button) findViewById(R.id.mCompanyLoginButton);
		mCompanyLoginButton.setOnClickListener(this);
		mRememberPwdCheckbox = (CheckBox) findViewById(R.id.mRemberPwdCheckbox);
		//是否记住密码
		sharedPreferences = getSharedPreferences("USERINFO", MODE_PRIVATE);
		// ISCHECK is written whenever the box is toggled, so a saved name and password refill the
		// form only if the box was last left checked.
		if(sharedPreferences.getBoolean("ISCHECK", false)){
			mRememberPwdCheckbox.setChecked(true);
			mLoginNameEditText.setText(sharedPreferences.getString("USERNAME", ""));
			mLoginPwdEditText.setText(sharedPreferences.getString("USERPWD",""));
		}
		mRememberPwdCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The preference is committed on every toggle, not only on a successful login, so
				// unchecking and leaving still stops the next refill.
				if (mRememberPwdCheckbox.isChecked()) {
					sharedPreferences.edit().putBoolean("ISCHECK", true).commit();
				} else {
					sharedPreferences.edit().putBoolean("ISCHECK", false).commit();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mLoginButton:
			// 0 marks a personal login and 1 a company login; the Handler saves this value as
			// USERTYPE.
			Basic.IsUser = 0;
			ValiLogin();
			break;
		case R.id.mCompanyLoginButton:
			Basic.IsUser = 1;
			ValiLoginCompany();
			break;
		case R.id.mRegButton:
			Log.i("mlog", "111");
			startActivity(new Intent().setClass(this, RegisterActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// This case has no break and falls into default, which does nothing.
		case R.id.mBackImageView:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		default:
			break;
		}
	}

	/**
	 * @Title: ValiLoginCompany
	 * @Description: 企业登录验证
	 * @return: void
	 */
	private void ValiLoginCompany() {
		// Unlike ValiLogin, the company path applies no length rule to the name.
		loginName = mLoginNameEditText.getText().toString();
		loginPwd = mLoginPwdEditText.getText().toString();
		// The name is checked before the password, so only one error is shown at a time.
		if ("".equals(loginName)) {
			mPromptMessage.ErrorPrompt(getString(R.string.user_08));
		} else if ("".equals(loginPwd)) {
			mPromptMessage.ErrorPrompt(getString(R.string.user_09));
		}else {
			// A click while a request is running is ignored without any prompt.
			if (thread == null) {
				mPromptMessage.LoadingPrompt(false, getString(R.string.loading_02));
				thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						// If the request throws, the empty string is still sent; new
						// JSONObject("") then throws in the Handler, which shows user_21.
						String result = "";
						try {
							result = BasicDataSource.CompanyLogin(loginName, loginPwd);
						} catch (JSONException e) {
							Log.i("mlog", "异常信息为:" + e.getMessage());
						}
						Message message = new Message();
						message.what = 0;
						message.obj = result;
						mHandler.sendMessage(message);
					}
				});
				// A thread that was just created is not alive yet, so this starts it.
				if (!thread.isAlive()) {
					thread.start();
				}
			}			
		}
	}

	/**
	 * @Title: ValiLogin
	 * @Description: 验证登录
	 * @return: void
	 */
	private void ValiLogin() {
		loginName = mLoginNameEditText.getText().toString();
		loginPwd = mLoginPwdEditText.getText().toString();
		if ("".equals(loginName)) {
			mPromptMessage.ErrorPrompt(getString(R.string.user_08));
		} else if ("".equals(loginPwd)) {
			mPromptMessage.ErrorPrompt(getString(R.string.user_09));
		} else if (loginName.length() != 11) {
			mPromptMessage.ErrorPrompt(getString(R.string.user_10));
		} else {
			if (thread == null) {
				mPromptMessage.LoadingPrompt(false, getString(R.string.loading_02));
				thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						String result = "";
						try {
							result = BasicDataSource.UserLogin(loginName, loginPwd);
						} catch (JSONException e) {
							Log.i("mlog", "异常信息为:" + e.getMessage());
						}
						Message message = new Message();
						message.what = 0;
						message.obj = result;
						mHandler.sendMessage(message);
					}
				});
				if (!thread.isAlive()) {
					thread.start();
				}
			}			
		}
	}

	/**
	 * @Title: stopThread
	 * @Description: 关闭线程
	 * @return: void
	 */
	private void stopThread() {
		// Clearing the field lets a new login start; removeCallbacks drops any post of this
		// Runnable that is still queued on the handler.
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
	
	static class MyHandler extends Handler{
		WeakReference<LoginActivity> mActivity;
		
		public MyHandler(LoginActivity activity) {
			mActivity = new WeakReference<LoginActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			LoginActivity activity = mActivity.get();
			// The busy flag and loading prompt are cleared before parsing, so the user can retry
			// after a failed or error reply.
			activity.stopThread();
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			String result = msg.obj.toString();
			switch (msg.what) {
			case 0:
				//登录回发
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A reply without "state" throws and ends in the user_21 prompt below.
					String state = jsonObject.getString("state");
					if ("yes".equals(state)) {
						// The "data" field holds a JSON array encoded as a string; only its first
						// element is read.
						JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
						JSONObject object = jsonArray.getJSONObject(0);
						Basic.UserID = object.getString("UserId");
						// The stored user name comes from the form, not from the server reply.
						Basic.UserName = activity.mLoginNameEditText.getText().toString(); 
						Basic.RealName = object.getString("TrueName");
						//保存用户信息
						SharedPreferences.Editor editor = activity.sharedPreferences.edit();
						editor.putString("USERID", object.getString("UserId"));
						editor.putString("USERNAME", activity.mLoginNameEditText.getText().toString());
						editor.putString("REALNAME", object.getString("TrueName"));
						editor.putInt("USERTYPE", Basic.IsUser);
						// The password is kept only while the remember box asks for it, to refill the
						// form. AUTOLOGIN is only ever set to true here; an unchecked box leaves any
						// earlier value in place.
						if (activity.mRememberPwdCheckbox.isChecked()) {
							editor.putString("USERPWD", activity.mLoginPwdEditText.getText().toString());
							editor.putBoolean("AUTOLOGIN", true);
						} else {
							editor.remove("USERPWD");
						}
						// commit writes synchronously, so the saved info is on disk before the
						// caller resumes.
						editor.commit();
						// Tells any activity that started this one for a result that the login
						// succeeded.
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}else {
						// A reply with no errorMsg throws and falls through to the generic user_21
						// prompt.
						activity.mPromptMessage.ErrorPrompt(jsonObject.getString("errorMsg"));
					}
				} catch (JSONException e) {
					Log.i("mlog", "JSON解析异常信息为:" + e.getMessage());
					activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
}
