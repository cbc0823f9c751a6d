/*
 * Shows two money totals taken from the company info record. onCreate starts GetCompanyInfo, whose
 * worker fetches into model and posts what 0 to MyHandler. The handler clears thread, closes the
 * loading prompt and writes both amounts with a 元 suffix. Any text that Basic.msg holds at that
 * point is also shown as an error prompt.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * @Description: 我的收款
 */
public class MyIncomeActivity extends Activity implements OnClickListener
{
	private ImageView mBackImageView;// 返回
	public PromptMessage mPromptMessage;
	private TextView mTextView_01;
	private TextView mTextView_02;
	public Thread thread;
	public ListItemModel model;
	/**
	 * Bound to the main looper because it is created during construction on the main thread.
	 */
	public MyHandler mHandler = new MyHandler(this);

	static class MyHandler extends Handler
	{
		WeakReference<MyIncomeActivity> mActivity;

		public MyHandler(MyIncomeActivity activity) {
			mActivity = new WeakReference<MyIncomeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final MyIncomeActivity activity = mActivity.get();
			activity.stopThread();
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			switch (msg.what)
			{
			case 0:
				if (activity.model != null)
				{
					// The value is joined with the suffix as text, so an already-received amount
					// of 120 reads "120元".
					activity.mTextView_01.setText(activity.model.getAlreadyMoney() + "元");
					activity.mTextView_02.setText(activity.model.getWaitMoney() + "元");
				}
				// Basic.msg is read through the class, shared state set outside this activity, and
				// is shown even when model was filled.
				if (!Basic.msg.equals(""))
				{
					activity.mPromptMessage.ErrorPrompt(Basic.msg);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_my_income);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		mTextView_01 = (TextView) findViewById(R.id.mTextView_01);
		mTextView_02 = (TextView) findViewById(R.id.mTextView_02);

		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		GetCompanyInfo();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.mBackImageView:
			finish();
			break;
		}
	}

	/**
	 * Does nothing while thread is non-null, so only one fetch runs at a time.
	 */
	private void GetCompanyInfo()
	{
		if (thread == null)
		{
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Never reassigned, so the message always carries "" and the handler does not
					// read obj.
					String result = "";
					try
					{
						model = BasicDataSource.GetCompanyInfo();
					}
					catch (JSONException e)
					{
						Log.i("mlog", "异常信息为:" + e.getMessage());
					}
					Message msg = new Message();
					msg.what = 0;
					msg.obj = result;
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
	 * Nulling thread reopens the guard in GetCompanyInfo; a worker that is already running still
	 * posts its message.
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
