/*
 * Shows one job's details. The job id comes from the launching intent's "id" extra, and
 * getDataByJobID fetches the record on a worker thread. MyHandler's what 0 branch then fills the
 * company title, the applicant count, the card id, the publish date and a WebView page built from
 * Basic.Server and the job's id. The confirm button needs a loaded model. When Basic.IsLogin
 * returns "", it shows the login panel, whose two buttons hide the panel and optionally open
 * LoginActivity. Otherwise it opens BaoMinPersonActivity with the job id and UnitName. The handler
 * also has a what 1 branch for a JSON state reply, which nothing in this class sends.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: (我报名的信息单个)
 */
public class MyReleaseInfoActivity extends Activity implements OnClickListener
{
	private ImageView mBackImageView;// 返回
	private TextView mTitleTextView;// 标题
	private TextView mCountTextView;// 已有xx人申请
	private TextView mUnitNameTextView;
	private TextView mCreatedtTextView;// 发布时间
	public WebView mWebView;
	private Button mQDButton;// 确定
	/**
	 * Stays "" when the activity is started without extras.
	 */
	public String id = "";
	/**
	 * Kept so the click handler can pass it to Basic.IsLogin.
	 */
	public Context context;
	private TextView mCancelLoginTextView;
	private TextView mLoginTextView;
	private RelativeLayout mLoginRelativeLayout;
	private ListItemModel model;
	private PromptMessage mPromptMessage;
	private Thread thread;
	private MyHandler mHandler = new MyHandler(this);

	static class MyHandler extends Handler
	{
		WeakReference<MyReleaseInfoActivity> mActivity;

		public MyHandler(MyReleaseInfoActivity activity) {
			mActivity = new WeakReference<MyReleaseInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			MyReleaseInfoActivity activity = mActivity.get();
			if (activity == null)
			{
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// Clears thread for every message, so another fetch could start afterwards.
			activity.stopThread();
			switch (msg.what)
			{
			case 0:
				try
				{
					if (activity.model != null)
					{
						activity.mTitleTextView.setText(activity.model.getCompany());
						// Builds text such as "已有15人申请"; the span below relies on this fixed
						// two-character prefix and three-character suffix.
						activity.mCountTextView.setText("已有" + activity.model.getBmCount() + "人申请");
						SpannableStringBuilder style = new SpannableStringBuilder(activity.mCountTextView.getText().toString());
						ForegroundColorSpan textColor = new ForegroundColorSpan(Color.rgb(255, 160, 0));
						// Colours just the count: for "已有15人申请" the length is 7, so the span runs
						// from 2 to 4 (exclusive) and covers "15".
						style.setSpan(textColor, 2, activity.mCountTextView.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						activity.mCountTextView.setText(style);
						// The card id from model is what fills the unit-name view.
						activity.mUnitNameTextView.setText(activity.model.getCardId());
						activity.mCreatedtTextView.setText("发布时间:" + activity.model.getCreatedt());
						// The JobId in the query comes from model.getId(), not from the id extra.
						activity.mWebView.loadUrl(Basic.Server + "/data/web/JobInfoDetail.aspx?JobId=" + activity.model.getId());				
					}
					if (!"".equals(Basic.msg))
					{
						activity.mPromptMessage.ErrorPrompt(Basic.msg);
					}
				}
				catch (Exception e)
				{
					
				}
				break;
			case 1://报名
				
				try
				{
					// Expects msg.obj to be a JSON reply. A "state" of "no" shows its errorMsg,
					// any other state shows safe_28, and a malformed reply shows nothing.
					JSONObject object = new JSONObject(msg.obj.toString());
					if (object.getString("state").equals("no"))
					{
						activity.mPromptMessage.ErrorPrompt(object.getString("errorMsg"));
					}
					else
					{
						activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.safe_28));
					}
				}
				catch (JSONException e)
				{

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
		setContentView(R.layout.activity_my_release_info);
		context = this;
		initView();
		getDataByJobID();
	}

	private void initView()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			// If the bundle has no "id" key, Bundle.getString returns null and id becomes null
			// rather than "".
			id = bundle.getString("id");
		}
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mTitleTextView = (TextView) findViewById(R.id.mTitleTextView);
		mCountTextView = (TextView) findViewById(R.id.mCountTextView);
		mUnitNameTextView = (TextView) findViewById(R.id.mUnitNameTextView);
		mCreatedtTextView = (TextView) findViewById(R.id.mCreatedtTextView);
		mCancelLoginTextView = (TextView) findViewById(R.id.mCancelLoginTextView);
		mCancelLoginTextView.setOnClickListener(this);
		mLoginTextView = (TextView) findViewById(R.id.mLoginTextView);
		mLoginTextView.setOnClickListener(this);
		mLoginRelativeLayout = (RelativeLayout) findViewById(R.id.mLoginRelativeLayout);
		mQDButton = (Button) findViewById(R.id.mQDButton);
		mQDButton.setOnClickListener(this);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		mWebView = (WebView) findViewById(R.id.mWebView);
	}

	private void getDataByJobID()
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
						// Runs off the main thread; if it throws, model stays null and the handler
						// shows only Basic.msg.
						model = BasicDataSource.GetJobDetail(id);
					}
					catch (JSONException e)
					{
						Log.i("mlog", ":" + e.getMessage());
					}
					// Sent whether or not the fetch succeeded, so the loading prompt always
					// closes.
					mHandler.sendEmptyMessage(0);
				}
			});

			if (!thread.isAlive())
			{
				thread.start();
			}
		}
	}

	/**
	 * Nulling thread reopens the guard in getDataByJobID; a running worker is not interrupted.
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

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.mBackImageView:
			finish();
			break;
		case R.id.mCancelLoginTextView:
			mLoginRelativeLayout.setVisibility(View.GONE);
			break;
		case R.id.mLoginTextView:
			mLoginRelativeLayout.setVisibility(View.GONE);
			// Hides the panel and opens LoginActivity with request code 0.
			startActivityForResult(new Intent().setClass(this, LoginActivity.class), 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mQDButton:
			// Nothing happens until getDataByJobID has filled model.
			if (model == null)
			{
				break;
			}
			// An empty string from Basic.IsLogin is taken to mean no login, so the login panel is
			// shown instead of going on.
			if (Basic.IsLogin(context).equals(""))
	 		{
	 			mLoginRelativeLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Passes the id that came from the intent extra, together with UnitName from the
				// loaded model.
				bundle.putString("id", id);		
				bundle.putString("UnitName", model.getUnitName());
				intent.putExtras(bundle);
				intent.setClass(this, BaoMinPersonActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		default:
			break;
		}
	}
}
