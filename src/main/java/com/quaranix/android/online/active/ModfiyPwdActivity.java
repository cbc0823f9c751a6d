/*
 * Changes the logged-in user's password. A submit needs both fields non-empty and equal. The value
 * is then stored in passWord and sent with Basic.UserName on a worker thread. The reply comes back
 * to MyHandler as message 0: "yes" shows a success prompt and closes the screen after two seconds,
 * while any other state shows the server's errorMsg. An empty or unparseable reply only closes the
 * loading layer.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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

/**
 * 描述：修改密码
 */
public class ModfiyPwdActivity extends Activity implements View.OnClickListener{
	private ImageView			mBackImageView;
	public Button				mLoginButton;			//提交按钮
	/**
	 * Despite its name, this field holds the new password.
	 */
	private EditText			mLoginNameEditText;	//新密码
	/**
	 * Despite its name, this field holds the confirmation, which must match the new password.
	 */
	private EditText			mLoginPwdEditText;	//确认密码
	private Thread				thread;
	private PromptMessage		mPromptMessage;
	//自定义Handle
	private MyHandler			mHandler = new MyHandler(this);
	/**
	 * Set from the first field just before UpdatePassWord, so the worker sends the value that was
	 * checked.
	 */
	public String passWord = "";
	//布局初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modfiy_pwd);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		//密码
		mLoginNameEditText = (EditText) findViewById(R.id.mLoginNameEditText);
		mLoginPwdEditText = (EditText) findViewById(R.id.mLoginPwdEditText);
		mLoginButton = (Button) findViewById(R.id.mLoginButton);
		mLoginButton.setOnClickListener(this);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
	}
	/**
	 * 描述：修改密码
	 */
	private void UpdatePassWord()
	{
		// A second submit while one is pending is ignored until the handler clears thread.
		if(thread == null)
		{
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					String info = "";
					try {
						// The user name comes from shared login state in Basic rather than from
						// this screen.
						info = BasicDataSource.UpdatePassWord(Basic.UserName, passWord);
					} catch (JSONException e) {	Log.i("mlog", "报名发生异常:"+e.getMessage()); }
					// Sent even after a JSONException; obj is then "", which the handler ignores
					// apart from closing the loading layer.
					Message message = new Message();  
					message.obj = info;  
					message.what = 0;  
					mHandler.sendMessage(message);
				}
			});
			if(!thread.isAlive())
			{
				thread.start();
			}
		}
	}
	//停止线程
	private void stopThread()
	{
		// Clearing the field is what lets another submit go through.
		if(thread != null)
		{
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	//销毁自动清除线程
	@Override
	protected void onDestroy()
	{
		stopThread();
		super.onDestroy();
	}
	/**
	 * 描述：处理监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mLoginButton:
			// Checks run in order (empty new, empty confirm, mismatch) and stop at the first
			// failure with safe_09, safe_10 or safe_20.
			if("".equals(mLoginNameEditText.getText().toString())){
				mPromptMessage.ErrorPrompt(getString(R.string.safe_09));
				return;
			}
			if("".equals(mLoginPwdEditText.getText().toString())){
				mPromptMessage.ErrorPrompt(getString(R.string.safe_10));
				return;
			}
			if(!mLoginNameEditText.getText().toString().equals(mLoginPwdEditText.getText().toString())){
				mPromptMessage.ErrorPrompt(getString(R.string.safe_20));
				return;
			}
			passWord = mLoginNameEditText.getText().toString();
			UpdatePassWord();
			break;
		case R.id.mBackImageView:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	/**
	 * 描述：自定义Handler
	 */
	static class MyHandler extends Handler { 
		WeakReference<ModfiyPwdActivity> mActivity; 
		public MyHandler(ModfiyPwdActivity activity) { 
			mActivity = new WeakReference<ModfiyPwdActivity>(activity); 
		} 
		@Override 
		public void handleMessage(Message msg) { 
			final ModfiyPwdActivity activity = mActivity.get();
			// Loading closes and the guard clears before the reply is examined.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what)
			{
			case 0:
				try{
					String result = msg.obj.toString();
					if(!result.equals(""))
					{
						JSONObject object = new JSONObject(result);
						if(object.getString("state").equals("yes"))
						{
							activity.mPromptMessage.LoadingPrompt(true,activity.getString(R.string.safe_19));
							// On success the prompt stays for 2000 ms before the screen closes.
							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									activity.finish();
								}
							}, 2000);
						}
						else
						{
							// On failure the screen stays open with the server's errorMsg.
							activity.mPromptMessage.LoadingPrompt(true,object.getString("errorMsg"));
						}
					}
				}catch(JSONException e){}
				break;
			default: 
				break; 
			}
			super.handleMessage(msg); 
		} 
	} 
}
