/*
 * Lets the user ask to withdraw an amount. The screen shows a price passed in the launching
 * intent, and the button sends the typed amount to BasicDataSource.UserApply on a worker thread.
 * The worker posts the raw reply string to MyHandler, which clears the thread field, closes the
 * loading prompt and reads the reply's JSON state field. On "yes" the reply's msg is shown and the
 * screen closes a second later; otherwise its errorMsg is shown.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyWithdrawalsActivity extends Activity implements
		OnClickListener {
	public PromptMessage mPromptMessage;
	private ImageView mBackImageView;
	/**
	 * Stays empty when the intent carries no extras, so the label then reads the safe_31 text
	 * followed directly by 元.
	 */
	public String price = "";
	public TextView mPriceTextView;
	public EditText mPriceEditText;
	public TextView mTitleTextView;
	public Button mTXButton;
	/**
	 * Non-null from the moment a request starts until MyHandler calls stopThread; while it is set,
	 * ApplyWithdrawals does nothing.
	 */
	public Thread thread;
	public MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_apply_withdrawals);
		this.mPromptMessage = new PromptMessage(this.findViewById(R.id.mPromprMessage));
		this.mPriceEditText = (EditText) this
				.findViewById(R.id.mPriceEditText);
		this.mBackImageView = (ImageView) this
				.findViewById(R.id.mBackImageView);
		this.mBackImageView.setOnClickListener(this);
		this.mPriceTextView = (TextView) this.findViewById(R.id.mPriceTextView);
		this.mTitleTextView = (TextView) this.findViewById(R.id.mTitleTextView);
		this.mTXButton = (Button) this.findViewById(R.id.mTXButton);
		this.mTXButton.setOnClickListener(this);
		SpannableStringBuilder spannableString = new SpannableStringBuilder(
				mTitleTextView.getText().toString());
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				Color.rgb(4, 181, 0));
		// Colors the first four characters of the title green, so the layout's title text needs at
		// least four characters for this span range.
		spannableString
				.setSpan(foregroundColorSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTitleTextView.setText(spannableString);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {

			price = bundle.getString("price");

		}
		this.mPriceTextView.setText(this.getString(R.string.safe_31) + price
				+ "元");
	}

	private void ApplyWithdrawals() {
		// The amount is read on the worker thread when it runs, not at the tap, and the loading
		// prompt opens before the thread starts.
		if (thread == null) {
			this.mPromptMessage.LoadingPrompt(false, this.getString(R.string.loading_07));
			thread = new Thread(new Runnable() {
				public void run() {
					String result = "";
					try {
						result = BasicDataSource.UserApply(mPriceEditText.getText().toString());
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

	private void stopThread() {
		if (thread != null) {
			// Setting the field back to null is what lets the next tap start a request; onDestroy
			// and the handler both call this.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			this.finish();
			break;
		case R.id.mTXButton:
			// Only an empty field is rejected here; any other text, including text that is not a
			// number, goes to UserApply as typed.
			if(mPriceEditText.getText().toString().equals(""))
			{
				this.mPromptMessage.ErrorPrompt(this.getString(R.string.safe_33)); 
			}
			else
			{
				ApplyWithdrawals();
			}
			
			break;
		}
	}

	static class MyHandler extends Handler {
		WeakReference<ApplyWithdrawalsActivity> mActivity;

		public MyHandler(ApplyWithdrawalsActivity activity) {
			mActivity = new WeakReference<ApplyWithdrawalsActivity>(activity);
		}

		public void handleMessage(Message msg) {
			final ApplyWithdrawalsActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// The thread field is cleared before the reply is read, so a failed or rejected
			// request can be retried at once.
			activity.stopThread();
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			String result = msg.obj.toString();
			switch (msg.what) {
			case 0:
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					if (jsonObject.getString("state").equals("yes")) {
						activity.mPromptMessage.ErrorPrompt(jsonObject.getString("msg"));
						// Keeps the success message visible for 1000 ms before closing the screen;
						// the runnable holds the activity strongly until then.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								activity.finish();
							}
						}, 1000);
					} 
					else {
						activity.mPromptMessage.ErrorPrompt(jsonObject.getString("errorMsg"));
					}
				} catch (Exception e) {
					Log.i("mlog", "JSON解析异常信息为:" + e.getMessage());
					// A failed request (an empty result) or a malformed reply: the user is told.
					activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
}
