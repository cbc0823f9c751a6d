/*
 * Runs a sign-up screen with two server requests, one for a verification code and one for
 * registration. Each request runs on a background thread that posts its raw result string to
 * MyHandler, which parses it on the main thread. Both requests share the single thread field, so
 * while one is pending a second tap does nothing; MyHandler clears the field before it handles a
 * result. A successful code response starts a countdown that re-posts itself every second and
 * keeps the code button inert. A successful registration stores the returned user id and name in
 * Basic and the USERINFO preferences, then opens MyResumeActivity after one second.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private ImageView mBackImageView;
	private EditText mLoginNameEditText;
	private EditText mLoginPwdEditText;
	private EditText mLoginConfirmPwdEditText;
	private Button mRegButton;
	private String loginName;
	private String code;
	private String loginPwd;
	private String loginConfirmPwd;
	private TextView mUserProtocolTextView;
	private CheckBox mIsCheckbox;
	public PromptMessage mPromptMessage;
	/**
	 * Holds the activity through a weak reference. Workers post to it with what 0 for the code
	 * request and 1 for registration.
	 */
	public MyHandler mHandler = new MyHandler(this);
	/**
	 * Non-null while a request is pending, so SendValiCode and Register both return without
	 * starting anything until stopThread clears it.
	 */
	public Thread thread;
	private SharedPreferences sharedPreferences;
	private EditText mLoginEditText;
	private Button mCodeButton;
	/**
	 * False from a successful code response until the countdown reaches zero; while false,
	 * code-button clicks are ignored.
	 */
	private boolean isSendCode = true;
	private EditText mCodeEditText;
	/**
	 * Main-thread handler used only for the countdown, separate from mHandler.
	 */
	private Handler handler = new Handler();
	/**
	 * Seconds left in the countdown; it is reset to 60 on every successful code response.
	 */
	private int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		initView();
	}

	private void initView() {
		// Registration writes the user fields to this file, and SafeSettingActivity later clears
		// AUTOLOGIN in the same file.
		sharedPreferences = getSharedPreferences("USERINFO",
				Activity.MODE_PRIVATE);
		mIsCheckbox = (CheckBox) findViewById(R.id.mIsCheckbox);
		mLoginEditText = (EditText) findViewById(R.id.mLoginEditText);
		mLoginNameEditText = (EditText) findViewById(R.id.mLoginNameEditText);
		mCodeEditText = (EditText) findViewById(R.id.mCodeEditText);
		mLoginPwdEditText = (EditText) findViewById(R.id.mLoginPwdEditText);
		mLoginConfirmPwdEditText = (EditText) findViewById(R.id.mLoginConfirmPwdEditText);
		mUserProtocolTextView = (TextView) findViewById(R.id.mUserProtocolTextView);
		mUserProtocolTextView.setOnClickListener(this);
		mCodeButton = (Button) findViewById(R.id.mCodeButton);
		mCodeButton.setOnClickListener(this);
		mRegButton = (Button) findViewById(R.id.mRegButton);
		mRegButton.setOnClickListener(this);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mRegButton:
			// getCurrentFocus can return null when no view has focus, so the check guards the
			// getWindowToken call.
			if (getCurrentFocus() != null)
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			// Inputs are copied into fields on the UI thread because the worker reads these
			// fields, not the views.
			loginName = mLoginNameEditText.getText().toString();
			code = mCodeEditText.getText().toString();
			loginPwd = mLoginPwdEditText.getText().toString();
			loginConfirmPwd = mLoginConfirmPwdEditText.getText().toString();
			Log.i("mlog", "loginName:" + loginName);
			// Checks stop at the first failure, so only one message shows. For example, a
			// 10-character name with all fields filled and matching passwords stops at the length
			// check, and the checkbox is never consulted.
			if (loginName.equals("")) {
				mPromptMessage.ErrorPrompt(
						getString(R.string.user_18),
						4);
				return;
			} else if (code.equals("")) {
				mPromptMessage.ErrorPrompt(
						getString(R.string.user_39),
						4);
				return;
			} else if (loginPwd.equals("")) {
				mPromptMessage.ErrorPrompt(
						getString(R.string.user_09),
						4);
				return;
			} else if (loginConfirmPwd.equals("")) {
				mPromptMessage.ErrorPrompt(
						getString(R.string.safe_10),
						4);
				return;
			} else if (!(loginConfirmPwd.equals(loginPwd))) {
				mPromptMessage.ErrorPrompt(
						getString(R.string.safe_20),
						4);
				return;
			} else if (loginName.length() < 11) {
				mPromptMessage.ErrorPrompt(
						getString(R.string.user_10),
						4);
				return;
			} else if (!mIsCheckbox.isChecked()) {
				mPromptMessage.ErrorPrompt(
						getString(R.string.safe_26),
						4);
				return;
			}
			Register();
			break;
		case R.id.mUserProtocolTextView:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("title", "用户协议");
			bundle.putString("url",
					Basic.Server + "/data/web/protocol.htm");
			intent.putExtras(bundle);
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mCodeButton:
			// While the countdown runs, clicks reach the break with nothing done.
			if (isSendCode) {
				if (getCurrentFocus() != null)
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				loginName = mLoginNameEditText.getText().toString();
				code = mCodeEditText.getText().toString();
				// The code request checks only the login name, using the same empty and
				// 11-character rules as registration.
				if (loginName.equals("")) {
					mPromptMessage.ErrorPrompt(
							getString(R.string.user_18),
							4);
					return;
				} else if (loginName.length() < 11) {
					mPromptMessage.ErrorPrompt(
							getString(R.string.user_10),
							4);
					return;
				}else{
					SendValiCode();
				}
			}
			break;
		case R.id.mBackImageView:
			finish();
			break;
		}
	}

	/**
	 * 发送验证码
	 */
	private void SendValiCode() {
		// Does nothing if any request is pending. If CheckRegister throws JSONException, result
		// stays "", and the handler then only closes the loading prompt.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false,getString(R.string.loading_06));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					try {
						result = BasicDataSource.CheckRegister(loginName);
					} catch (JSONException e) {
						Log.i("mlog", "异常信息：" + e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					message.what = 0;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * 注册
	 */
	private void Register() {
		// Shares the thread guard with SendValiCode. The worker reads mLoginEditText directly from
		// the view, unlike the other inputs, which were captured at click time.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false,getString(R.string.loading_06));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					try {
						result = BasicDataSource.Register(loginName, loginPwd, code,mLoginEditText.getText().toString());
					} catch (JSONException e) {
						Log.i("mlog", "异常信息：" + e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					message.what = 1;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Clearing the field is what lets a new request start. removeCallbacks drops only queued posts
	 * of this object from mHandler; it does not halt a running worker.
	 */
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

	/**
	 * Static with a weak reference, so queued messages do not keep the activity strongly
	 * reachable.
	 */
	static class MyHandler extends Handler {
		WeakReference<RegisterActivity> mActivity;

		public MyHandler(RegisterActivity activity) {
			mActivity = new WeakReference<RegisterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RegisterActivity activity = mActivity.get();
			// The guard and loading prompt are cleared before parsing, so any outcome, including
			// an empty or malformed result, allows a retry.
			activity.stopThread();
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			String result = msg.obj.toString();
			JSONObject jsonObject;
			switch (msg.what) {
			case 0: // 发送验证码
				// An empty result means the worker caught a JSONException, so there is nothing to
				// parse.
				if (!result.equals("")) {
					try {
						jsonObject = new JSONObject(result);
						// A state of "yes" means success; otherwise the server's errorMsg is
						// shown. A JSONException from a missing key is swallowed with no prompt.
						if (jsonObject.getString("state").equals("yes")) {
							// 倒计时功能
							activity.time = 60;
							activity.isSendCode = false;
							// The first countdown tick comes one second after the response.
							activity.handler.postDelayed(activity.runnable, 1000);
							activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.safe_25),3);
						}else{
							activity.mPromptMessage.ErrorPrompt(jsonObject.getString("errorMsg"),3);
						}
					} catch (JSONException e) {
					}
				}
				break;
			case 1: // 注册
				if (!result.equals("")) {
					try {
						jsonObject = new JSONObject(result);
						if (jsonObject.getString("state").equals("yes")) {
							activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.safe_27));
							// The id goes both to Basic and to preferences, and AUTOLOGIN is set
							// true so the stored account is used afterwards.
							Basic.UserID = jsonObject.getString("UserId");
							Basic.UserName = activity.mLoginNameEditText.getText().toString();
							SharedPreferences.Editor editor = activity.sharedPreferences.edit();
							editor.putString("USERID", jsonObject.getString("UserId"));
							editor.putString("USERNAME", activity.mLoginNameEditText.getText().toString());
							// The password is not kept: only the login's remember box keeps one.
							editor.remove("USERPWD");
							editor.putString("REALNAME","");
							editor.putInt("USERTYPE",0);
							editor.putBoolean("AUTOLOGIN", true);
							editor.commit();
							// A fresh main-thread Handler delays navigation by one second after
							// the success prompt. The activity is then finished, so back does not
							// return here.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									activity.startActivity(new Intent().setClass(activity, MyResumeActivity.class));
									activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									activity.finish();
								}
							}, 1000);
						} else {
							activity.mPromptMessage.ErrorPrompt(jsonObject.getString("errorMsg"),2);
						}
					} catch (JSONException e) {
						Log.i("mlog", "");
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 倒计时
	 */
	Runnable runnable = new Runnable() {  
        @Override  
        public void run() {  
        	// Trace: time 60 shows 60 and becomes 59. The run that shows 1 leaves time at 0. The
        	// next run, about 61 seconds after the response, takes the else branch.
        	if(time>0) {
                // The chain ends only when the else branch runs without reposting.
                handler.postDelayed(this, 1000);  
                mCodeButton.setText((time)+"秒后,重新发送");
                time--;
        	}else{
        		isSendCode = true;
        		mCodeButton.setText("重新发送验证码");
        	}
        }  
    };  
}
