/*
 * Shows the user's account balances and gates withdrawal on a bound Alipay account. Each onResume
 * shows a loading prompt and starts a thread that calls BasicDataSource.GetUserInfoMoney and sends
 * the reply string to MyHandler. MyHandler closes the prompt and clears the thread field, then
 * parses the reply. A "yes" reply fills the labels and stores price and AlipayId, and any other
 * reply shows its errorMsg. The withdrawal button passes price on to ApplyWithdrawalsActivity only
 * once AlipayId is non-empty.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends Activity implements View.OnClickListener {

	private ImageView mBackImageView;

	private TextView mTotalTextView;
	private TextView mTextView_01;
	private TextView mTextView_02;
	private TextView mTextView_03;
	private TextView mTextView_04;

	public Button mTXButton;
	public PromptMessage mPromptMessage;
	public MyHandler mHandler = new MyHandler(this);
	/**
	 * Non-null while a load is pending; it also stops a second resume from starting a parallel
	 * load.
	 */
	public Thread thread;
	/**
	 * Holds the ApplyCount amount from the last "yes" reply and is passed as the "price" extra.
	 */
	public String price = "";
	public String AlipayId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_account);
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));

		mTextView_01 = (TextView) findViewById(R.id.mTextView_01);
		mTextView_02 = (TextView) findViewById(R.id.mTextView_02);
		mTextView_03 = (TextView) findViewById(R.id.mTextView_03);
		mTextView_04 = (TextView) findViewById(R.id.mTextView_04);
		
		mTotalTextView = (TextView) findViewById(R.id.mTotalTextView);
		
		mTXButton = (Button) findViewById(R.id.mTXButton);
		mTXButton.setOnClickListener(this);

		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Reloading on each resume refreshes the amounts after returning from the withdrawal
		// screen.
		GetUserInfoMoney();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			this.finish();
			break;
		case R.id.mTXButton:
			// AlipayId is "" until a "yes" reply sets it. Until then, withdrawal is refused with a
			// prompt.
			if(AlipayId.equals("")){
				mPromptMessage.ErrorPrompt("请先绑定支付宝账号");
			}else{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("price", price);
				intent.putExtras(bundle);
				intent.setClass(this, ApplyWithdrawalsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
			break;
		default:
			break;
		}
	}

	private void GetUserInfoMoney() {
		if (thread == null) {
			// The loading prompt is opened before the thread starts and is closed only by the
			// handler.
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// On a JSONException the empty string is sent; parsing it fails, so the labels
					// keep their old values.
					String result = "";
					try {
						result = BasicDataSource.GetUserInfoMoney();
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
	
	/**
	 * Removes any posting of the thread object from the handler and drops the reference, so the
	 * next resume may load again.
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
	
	static class MyHandler extends Handler {// 加static是为了防止内存泄露
		WeakReference<MyAccountActivity> mActivity;

		public MyHandler(MyAccountActivity activity) {
			mActivity = new WeakReference<MyAccountActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyAccountActivity activity = mActivity.get();
			activity.stopThread();
			// The prompt is closed before parsing, so it also closes when the reply cannot be
			// parsed.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			
			String result = msg.obj.toString();
			switch (msg.what) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(result);
					String state = jsonObject.getString("state");
					if("yes".equals(state)){
						// "data" holds a JSON array as a string, and only its first object is
						// read.
						JSONObject object = new JSONArray(jsonObject.getString("data")).getJSONObject(0);
						
						// Amounts are shown as sent, with "元" appended: SalaryCount "120.5"
						// appears as "120.5元" in both the total and the first label.
						activity.mTotalTextView.setText(object.getString("SalaryCount")+"元");

						activity.mTextView_01.setText(object.getString("SalaryCount")+"元");
						activity.mTextView_02.setText(object.getString("WaitTotalpayamount")+"元");
						activity.mTextView_03.setText(object.getString("ExCount")+"元");
						activity.mTextView_04.setText(object.getString("ApplyCount")+"元");
						
						activity.price = object.getString("ApplyCount");
						activity.AlipayId = object.getString("AlipayId");
					}else{
						// A non-"yes" state shows the server's errorMsg, and price and AlipayId
						// keep their earlier values.
						activity.mPromptMessage.ErrorPrompt(jsonObject.getString("errorMsg"));
					}
				} catch (JSONException e) {
					Log.i("mlog", "JSON解析异常信息为:" + e.getMessage());
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
}
