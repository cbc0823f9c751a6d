/*
 * Recovers a password in two steps that share one worker-thread slot. The code button sends the
 * typed login name to BasicDataSource.SendMsg, and the second button sends the name and the typed
 * code to GetPassWordByCode. Both workers post the raw reply string to MyHandler with what set to
 * 0 or 1. The handler clears the slot, closes the loading prompt and parses the JSON state field.
 * A "yes" to the code request shows safe_25; a "yes" to the password request stores the name in
 * Basic.UserName and opens ModfiyPwdActivity a second later; any other state shows errorMsg.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BackPwdActivity extends Activity implements OnClickListener{
	public PromptMessage mPromptMessage;
	private Button mCodeButton;
	private Button mRegButton;
	/**
	 * Fields rather than locals because the worker thread and MyHandler read them after onClick
	 * returns; MyHandler copies loginName into Basic.UserName.
	 */
	private String loginName;
	private String code;
	private EditText mLoginNameEditText;
	private EditText mCodeEditText;
	private ImageView mBackImageView;
	public Thread thread;
	public MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_back_pwd);
		this.mPromptMessage = new PromptMessage(this.findViewById(R.id.mPromprMessage));
		this.initView();
	}

	private void initView() {
		this.mLoginNameEditText = (EditText) this
				.findViewById(R.id.mLoginNameEditText);
		this.mCodeEditText = (EditText) this.findViewById(R.id.mCodeEditText);
		this.mCodeButton = (Button) this.findViewById(R.id.mCodeButton);
		this.mCodeButton.setOnClickListener(this);
		this.mRegButton = (Button) this.findViewById(R.id.mRegButton);
		this.mRegButton.setOnClickListener(this);
		this.mBackImageView = (ImageView) this
				.findViewById(R.id.mBackImageView);
		this.mBackImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			this.finish();
			break;
		case R.id.mCodeButton:
			// A tap while a request is pending is ignored, and keeps the name that request sent.
			if (thread != null) {
				break;
			}
			loginName = mLoginNameEditText.getText().toString();
			// The code is read here too, but SendValiCode sends only the name.
			code = mCodeEditText.getText().toString();
			if (loginName.equals("")) {
				this.mPromptMessage.ErrorPrompt(this.getString(R.string.user_18));
				return;
			} else if (loginName.length() < 11) {
				this.mPromptMessage.ErrorPrompt(this.getString(R.string.user_10));
				return;
			} else {
				SendValiCode();
			}
			break;
		case R.id.mRegButton:
			if (thread != null) {
				break;
			}
			loginName = mLoginNameEditText.getText().toString();
			code = mCodeEditText.getText().toString();
			Log.i("mlog", "loginName:" + loginName);
			if (loginName.equals("")) {
				// The password-by-code path passes 3 as an extra argument to ErrorPrompt, unlike
				// the send-code path.
				this.mPromptMessage.ErrorPrompt(this.getString(R.string.user_18), 3);
				return;
			} else if (code.equals("")) {
				this.mPromptMessage.ErrorPrompt(this.getString(R.string.user_39), 3);
				return;
			} else if (loginName.length() < 11) {
				this.mPromptMessage.ErrorPrompt(this.getString(R.string.user_10), 3);
				return;
			} else {
				GetPassWordByCode();
			}
			break;
		}
	}

	/**
	 * SendValiCode and GetPassWordByCode share one thread field. While either request is pending,
	 * taps on both buttons are ignored (onClick leaves loginName and code as sent) until the
	 * handler clears it.
	 */
	private void SendValiCode() {
		if (thread == null) {
			this.mPromptMessage.LoadingPrompt(false, this.getString(R.string.loading_06));
			thread = new Thread(new Runnable() {
				public void run() {
					String result = "";
					try {
						result = BasicDataSource.SendMsg(loginName);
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
	
	private void GetPassWordByCode() {
		if (thread == null) {
			this.mPromptMessage.LoadingPrompt(false, this.getString(R.string.loading_06));
			thread = new Thread(new Runnable() {
				public void run() {
					String result = "";
					try {
						result = BasicDataSource.GetPassWordByCode(loginName,
								code);
					} catch (JSONException e) {
						Log.i("mlog", "异常信息：" + e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					// A what of 1 routes the reply to the password branch of MyHandler; the
					// send-code worker uses 0.
					message.what = 1;
					mHandler.sendMessage(message);

				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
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

	static class MyHandler extends Handler {
		WeakReference<BackPwdActivity> mActivity;

		public MyHandler(BackPwdActivity activity) {
			mActivity = new WeakReference<BackPwdActivity>(activity);
		}

		public void handleMessage(Message msg) {
			final BackPwdActivity activity = mActivity.get();
			// stopThread runs first, so both buttons accept taps again even when the reply is
			// empty or fails to parse.
			activity.stopThread();
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			String result = msg.obj.toString();
			JSONObject jsonObject;
			switch (msg.what) {
			case 0:
				// An empty string means the worker's call threw, so no prompt is shown. A reply
				// that is not valid JSON, or lacks state or errorMsg, likewise ends silently in
				// the empty catch.
				if (!result.equals("")) {
					try {
						jsonObject = new JSONObject(result);
						if (jsonObject.getString("state").equals("yes")) {

							activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.safe_25));

						} else {
							activity.mPromptMessage.ErrorPrompt(jsonObject
									.getString("errorMsg"));
						}
					} catch (JSONException e) {

					}
				}
				break;
			case 1:
				if (!result.equals("")) {
					try {
						jsonObject = new JSONObject(result);
						if (jsonObject.getString("state").equals("yes")) {
							// Set before the delayed start, so ModfiyPwdActivity opens with the
							// name from this request already in shared state.
							Basic.UserName = activity.loginName;
							// The new Handler is made on the main thread, where handleMessage
							// runs, so the delayed start also runs there after 1000 ms; the thread
							// field is already null during the wait.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									Intent intent = new Intent().setClass(
											activity, ModfiyPwdActivity.class);
									activity.startActivity(intent);
									activity.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
									activity.finish();
								}
							}, 1000);

						} else {
							activity.mPromptMessage.ErrorPrompt(jsonObject
									.getString("errorMsg"));
						}
					} catch (JSONException e) {

					}
				}
				break;

			}

			super.handleMessage(msg);
		}
	}
}
