/*
 * Shows the payee's bank account and lets the user edit and save it. On create, a worker thread
 * loads the user's record into model and the name, account and card fields are filled from it. The
 * save button checks the fields and then sends them on a second worker. Both workers report to
 * MyHandler on the main thread, with what 1 for the load and what 0 for the save. The field thread
 * is the one shared busy flag: while it is non-null, GetUserInfo and UpdateBankInfo do nothing, so
 * a save tapped during the first load is ignored.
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
 * @Description: 收款人银行账户
 */
public class MyBankAccountActivity extends Activity implements OnClickListener
{
	private ImageView mBackImageView;// 返回
	private ImageView mSaveImageView;// 保存
	private EditText mAccountEditText;
	private EditText mNameEditText;// 收款人姓名
	private EditText mCardNumEditText;// 银行账号
	private TextView mTitleTextView;
	private PromptMessage mPromptMessage;
	/**
	 * Created in the field initializer on the main thread, so messages from the workers are
	 * handled there.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private Thread thread;
	/**
	 * Written by the GetUserInfo worker and read by the handler only after that worker's message
	 * arrives; stays null if the first fetch throws.
	 */
	public ListItemModel model;

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; a
	 * message that arrives after it is collected is dropped.
	 */
	static class MyHandler extends Handler
	{
		WeakReference<MyBankAccountActivity> mActivity;

		public MyHandler(MyBankAccountActivity activity) {
			mActivity = new WeakReference<MyBankAccountActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final MyBankAccountActivity activity = mActivity.get();
			if (activity == null)
			{
				return;
			}
			// Every message, whatever its what, closes the prompt and clears thread first, so a
			// later load or save can start.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch (msg.what)
			{
			case 1:
				if (activity.model != null)
				{
					activity.mNameEditText.setText(activity.model.getBankUserName());
					// The bank address goes into mAccountEditText, and UpdateBankInfo sends that
					// same field back as its second argument.
					activity.mAccountEditText.setText(activity.model.getBankAddress());
					activity.mCardNumEditText.setText(activity.model.getBankCard());
				}
				break;
			// what 0 is the save result. The worker sends "" when UpdateBankInfo threw or the
			// request failed, and that case, like a malformed reply, shows the failure text.
			case 0:
				try
				{
					String result = msg.obj.toString();
					if (!result.equals(""))
					{
						JSONObject object = new JSONObject(result);
						// A reply with no "state" key makes getString throw, which lands in the
						// JSONException branch below.
						if (object.getString("state").equals("yes"))
						{
							activity.mPromptMessage.LoadingPrompt(true, activity.getString(R.string.safe_21));
							// On success the message stays up for 1000 ms before the activity
							// closes; this Handler binds to the main looper because handleMessage
							// runs there.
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
							activity.mPromptMessage.LoadingPrompt(true, object.getString("errorMsg"));
						}
					}
					else
					{
						activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
					}
				}
				catch (JSONException e)
				{
					activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
				}
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_my_bank_account);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mSaveImageView = (ImageView) findViewById(R.id.mSaveImageView);
		mSaveImageView.setOnClickListener(this);
		mNameEditText = (EditText) findViewById(R.id.mNameEditText);
		mAccountEditText = (EditText) findViewById(R.id.mAccountEditText);
		mCardNumEditText = (EditText) findViewById(R.id.mCardNumEditText);

		mTitleTextView = (TextView) findViewById(R.id.mTitleTextView);
		SpannableStringBuilder style = new SpannableStringBuilder(mTitleTextView.getText().toString());
		ForegroundColorSpan textColor = new ForegroundColorSpan(Color.rgb(4, 181, 0));
		// Colours the first four characters of the title; the title text must be at least four
		// characters long or setSpan throws.
		style.setSpan(textColor, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTitleTextView.setText(style);
		GetUserInfo();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.mBackImageView:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mSaveImageView:
			// Fields are checked in order: name, then account, then card number. The first empty
			// one shows its own message and no request is made. For example, name "A" and an empty
			// account shows safe_160. Text that is only spaces counts as filled.
			if ("".equals(mNameEditText.getText().toString()))
			{
				mPromptMessage.ErrorPrompt(getString(R.string.safe_150));
				break;
			}
			if ("".equals(mAccountEditText.getText().toString()))
			{
				mPromptMessage.ErrorPrompt(getString(R.string.safe_160));
				break;
			}
			if ("".equals(mCardNumEditText.getText().toString()))
			{
				mPromptMessage.ErrorPrompt(getString(R.string.safe_161));
				break;
			}
			UpdateBankInfo();
			break;
		default:
			break;
		}
	}

	private void GetUserInfo()
	{
		if (thread == null)
		{
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Runs off the main thread; if it throws, model keeps its earlier value.
						model = BasicDataSource.GetUserInfo();
					}
					catch (JSONException e)
					{
						Log.i("mlog", "报名发生异常:" + e.getMessage());
					}
					// Sent even after an exception, so the handler always closes the loading
					// prompt.
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			});

			// A freshly built Thread is never alive, so start always runs here.
			if (!thread.isAlive())
			{
				thread.start();
			}
		}
	}

	private void UpdateBankInfo()
	{
		if (thread == null)
		{
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Stays "" if the call throws, which the handler reports as a failure.
					String result = "";
					try
					{
						result = BasicDataSource.UpdateBankInfo(mNameEditText.getText().toString(), mAccountEditText.getText().toString(), mCardNumEditText.getText().toString());
					}
					catch (JSONException e)
					{
						Log.i("mlog", "报名发生异常:" + e.getMessage());
					}
					Message msg = new Message();
					msg.obj = result;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			});

			if (!thread.isAlive())
			{
				thread.start();
			}
		}
	}

	/**
	 * Setting thread to null reopens the guard in the load and save methods. removeCallbacks only
	 * drops runnables posted to mHandler and does not interrupt a running worker, which still
	 * sends its message.
	 */
	private void stopThread()
	{
		if (thread != null)
		{
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		stopThread();
		super.onDestroy();
	}
}
