/*
 * Lets the user view and change a payment account name and number. On start a worker thread loads
 * the user's info and sends message 1, and the handler copies the stored values into the two
 * fields. Save checks that both fields are non-empty, then UpdateAlipay posts them on a worker
 * thread and sends the reply as message 0. A "yes" state shows a success prompt and closes the
 * screen one second later. The single thread field allows only one request at a time and is
 * cleared by the handler on each reply.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：修改支付宝账号
 */
public class ModfiyAccountActivity extends Activity implements View.OnClickListener{
	private EditText					mAccountEditText;
	private EditText					mNameEditText;
	private ImageView					mBackImageView;
	private TextView					mTitleTextView;
	private ImageView					mSaveImageView;
	private Thread					thread;
	private PromptMessage			mPromptMessage;
	//自定义Handle
	private MyHandler					mHandler = new MyHandler(this);
	/**
	 * Filled by the worker in GetUserInfo; stays null if that load throws.
	 */
	public ListItemModel model;
	//布局初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modfiy_account);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mSaveImageView = (ImageView) findViewById(R.id.mSaveImageView);
		mSaveImageView.setOnClickListener(this);
		//支付宝姓名
		mNameEditText = (EditText) findViewById(R.id.mNameEditText);
		//支付宝账号
		mAccountEditText = (EditText) findViewById(R.id.mAccountEditText);
		mTitleTextView = (TextView) findViewById(R.id.mTitleTextView);
		SpannableStringBuilder builder = new SpannableStringBuilder(mTitleTextView.getText().toString());  
		ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.rgb(4, 181, 0));  
		// Colours characters 0 to 3 of the title green, so the layout's title text must have at
		// least four characters.
		builder.setSpan(greenSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		mTitleTextView.setText(builder); 
		// Runs the prefill right away; a save tapped before it finishes is ignored by the shared
		// thread guard.
		GetUserInfo();
	}
	/**
	 * 描述：处理监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mSaveImageView:
			// Name is checked before account, so only the first empty field is reported.
			if("".equals(mNameEditText.getText().toString())){
				mPromptMessage.ErrorPrompt(getString(R.string.safe_15));
				return;
			}
			if("".equals(mAccountEditText.getText().toString())){
				mPromptMessage.ErrorPrompt(getString(R.string.safe_16));
				return;
			}
			UpdateAlipay();
			break;
		default:
			break;
		}
	}
	
	private void GetUserInfo(){
		// Only one request at a time: the guard reopens when the handler calls stopThread.
		if(thread == null)
		{
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try {
						model = BasicDataSource.GetUserInfo();
					} catch (JSONException e) {	Log.i("mlog", "报名发生异常:"+e.getMessage()); }
					// Sent even after a JSONException, so the loading layer always closes.
					Message message = new Message();  
					message.what = 1;  
					mHandler.sendMessage(message);
				}
			});
			if(!thread.isAlive())
			{
				thread.start();
			}
		}
	}
	/**
	 * 描述：修改支付宝账号
	 */
	private void UpdateAlipay()
	{
		// Uses the same guard as GetUserInfo, so a save during the prefill does nothing.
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
						// The field values are read when the worker runs, not when save is tapped.
						info = BasicDataSource.UpdateAlipay(mAccountEditText.getText().toString(),mNameEditText.getText().toString());
					} catch (JSONException e) {	Log.i("mlog", "报名发生异常:"+e.getMessage()); }
					Message message = new Message();  
					message.obj = info;  
					// On a JSONException obj is "", which the handler treats as a failed request.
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
		// Clearing the field lets the next GetUserInfo or UpdateAlipay start.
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
	 * 描述：自定义Handler
	 */
	static class MyHandler extends Handler { 
		WeakReference<ModfiyAccountActivity> mActivity; 
		public MyHandler(ModfiyAccountActivity activity) { 
			mActivity = new WeakReference<ModfiyAccountActivity>(activity); 
		} 
		@Override 
		public void handleMessage(Message msg) { 
			final ModfiyAccountActivity activity = mActivity.get();
			if(activity == null)
			{
				return;
			}
			// Loading closes and the guard clears before either reply is handled.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what)
			{
			case 0:
				try{
					String result = msg.obj.toString();
					// An empty result, from a failed request, closes the loading layer and shows
					// the failure text.
					if(!result.equals(""))
					{
						JSONObject object = new JSONObject(result);
						if(object.getString("state").equals("yes"))
						{
							// Success keeps a prompt up and closes the screen after 1000 ms
							// through a Handler on the main thread.
							activity.mPromptMessage.LoadingPrompt(true,activity.getString(R.string.safe_21));
							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									activity.finish();
								}
							}, 1000);
						}
						else
						{
							// The server's errorMsg is shown and the screen stays open for another
							// try.
							activity.mPromptMessage.LoadingPrompt(true,object.getString("errorMsg"));
						}
					}
					else
					{
						activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
					}
				}catch(JSONException e){
					// A reply that is not valid JSON or has no "state" or "errorMsg" gets the same
					// message as an empty one.
					activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
				}
				break;
			case 1:
				// A failed load leaves the fields blank rather than clearing anything the user
				// typed.
				if(activity.model != null){
					activity.mNameEditText.setText(activity.model.getAlipayName());
					activity.mAccountEditText.setText(activity.model.getAlipayId());
				}
				break;
			default: 
				break; 
			}
			super.handleMessage(msg); 
		} 
	} 
}
