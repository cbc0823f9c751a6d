/*
 * Shows one item's details, fetched by BasicDataSource.GetJobDetail for the id passed in the
 * launching intent, and lets a logged-in user add or remove it as a favourite. Each network call
 * runs on a worker thread and reports to MyHandler with a what code: 0 for the first load, 2 for a
 * favourite re-check after login, 3 for add and 4 for remove. All four loaders share the thread
 * field as a busy flag, so a tap made while any request runs is dropped. The handler clears the
 * flag on every message. ISSC mirrors the favourite state and decides whether a tap adds or
 * removes.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class WaitSalaryInfoActivity extends Activity implements OnClickListener {

	public Context context; // 上下文
	/**
	 * Filled from the "id" extra in initView. It stays empty when the intent carries no extras.
	 */
	public String id = ""; // 职位ID
	public WebView mWebView; // 职位详细
	private ImageView mBackImageView; // 返回按钮

	// 简略信息
	private TextView mTitleTextView;
	private TextView mCountTextView;
	private TextView mUnitNameTextView;
	private TextView mCreatedtTextView;

	private TextView mSCTextView; //收藏
	private RelativeLayout mLoginRelativeLayout; //用户登录
	private TextView mCancelLoginTextView;
	private TextView mLoginTextView;
	private PromptMessage mPromptMessage;
	
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Written by the worker in getDataByJobID and read by the handler for message 0. It stays null
	 * if GetJobDetail throws before assigning it.
	 */
	private ListItemModel model;
	
	/**
	 * Raw JSON from CheckUserCollection, written on a worker thread and read by the handler for
	 * messages 0 and 2. It stays empty when the check was skipped or failed.
	 */
	private String result_sc = "";
	/**
	 * Set to 1 after a "yes" state and to 0 after any other parsed state. onClick reads it to
	 * choose between add and remove.
	 */
	private int ISSC = 0; //是否收藏了

	private Thread thread;
	/**
	 * Holds the activity through a weak reference. A message that arrives after the activity is
	 * collected is passed to the base handler and nothing else.
	 */
	static class MyHandler extends Handler {
		WeakReference<WaitSalaryInfoActivity> mActivity;

		public MyHandler(WaitSalaryInfoActivity activity) {
			mActivity = new WeakReference<WaitSalaryInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WaitSalaryInfoActivity theActivity = mActivity.get();
			if (theActivity == null) {
				super.handleMessage(msg);
				return;
			}
			// Every message first closes the prompt and clears thread, so even a failed or
			// unparseable response frees the activity for its next request.
			theActivity.mPromptMessage.CloseLoadingRelativeLayout();
			theActivity.stopThread();
			switch (msg.what) {
			case 0:		
				try {
					// An empty result_sc leaves the favourite icon unchanged. A response that is
					// not JSON, or that lacks "state", is swallowed by the catch below.
					if(!theActivity.result_sc.equals("")){
						JSONObject j = new JSONObject(theActivity.result_sc);
						if(j.getString("state").equals("yes")){
							Drawable drawable= theActivity.getResources().getDrawable(R.drawable.scok);
				            drawable.setBounds(0, 0, drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth());
				            theActivity.mSCTextView.setCompoundDrawables(drawable, null, null, null);
				            theActivity.ISSC=1;
						}else {
							Drawable drawable= theActivity.getResources().getDrawable(R.drawable.sc);
				            drawable.setBounds(0, 0, drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth());
				            theActivity.mSCTextView.setCompoundDrawables(drawable, null, null, null);
				            theActivity.ISSC=0;
						}
					}
				} catch (JSONException e1) {
				}
					// The job is shown even when the favourite state could not be read above.
					if(theActivity.model!=null){
						theActivity.mTitleTextView.setText(theActivity.model.getCompany());
						// Example: with a count of 15 the text is "已有15人收藏", seven characters
						// long. The span runs from 2 to length minus 3, which is 4, so it covers
						// exactly "15". The fixed prefix is two characters and the suffix three,
						// so the range fits any count.
						theActivity.mCountTextView.setText("已有"+theActivity.model.getBmCount()+"人收藏");
						SpannableStringBuilder style=new SpannableStringBuilder(theActivity.mCountTextView.getText().toString());   
						ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(255, 160, 0));    
						style.setSpan(colorSpan, 2, theActivity.mCountTextView.length()-3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
						theActivity.mCountTextView.setText(style);
						theActivity.mUnitNameTextView.setText(theActivity.model.getUnitName());
						theActivity.mCreatedtTextView.setText("发布时间:"+theActivity.model.getCreatedt());			
						// The detail body is a page on Basic.Server, queried with the current
						// Basic.UserID and the item id, and shown in the WebView.
						theActivity.mWebView.loadUrl(Basic.Server + "/data/web/WaitSalary.aspx?UserId=" + Basic.UserID + "&JobId="
								+ theActivity.model.getId());
					}					
					if (!"".equals(Basic.msg)) 
						theActivity.mPromptMessage.ErrorPrompt(Basic.msg); // 提示报错信息
				break;
			case 1:
					String result = msg.obj.toString();
				try {
					JSONObject j = new JSONObject(result);
					if(j.getString("state").equals("no")){
						theActivity.mPromptMessage.ErrorPrompt(j.getString("errorMsg"));
					}else {
						theActivity.mPromptMessage.ErrorPrompt(theActivity.getString(R.string.safe_28));
					}					
				} catch (JSONException e) {
				}
				break;
			// Sent by CheckUserCollection, whose msg.obj is always the empty string. This case
			// therefore reads result_sc, which that worker sets.
			case 2: //判断是否已收藏或刷新收藏	
				try {
					if(!theActivity.result_sc.equals("")){
						JSONObject j = new JSONObject(theActivity.result_sc);
						if(j.get("state").equals("yes")){
							Drawable drawable= theActivity.getResources().getDrawable(R.drawable.scok);
				            drawable.setBounds(0, 0, drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth());
				            theActivity.mSCTextView.setCompoundDrawables(drawable, null, null, null);
				            theActivity.ISSC=1;
						}else {
							Drawable drawable= theActivity.getResources().getDrawable(R.drawable.sc);
				            drawable.setBounds(0, 0, drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth());
				            theActivity.mSCTextView.setCompoundDrawables(drawable, null, null, null);
				            theActivity.ISSC=0;
						}
					}
				} catch (JSONException e) {
				}
				break;
			case 3: //收藏
					try {
						String j = msg.obj.toString();
						if(!j.equals("")){
							JSONObject jj = new JSONObject(j);
							// The icon and ISSC change only on a "yes" state; any other answer
							// leaves both as they were.
							if(jj.get("state").equals("yes")){
								Drawable drawable= theActivity.getResources().getDrawable(R.drawable.scok);
					            drawable.setBounds(0, 0, drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth());
					            theActivity.mSCTextView.setCompoundDrawables(drawable, null, null, null);
					            theActivity.mPromptMessage.LoadingPrompt(true, theActivity.getString(R.string.loading_04));
					            theActivity.ISSC=1;
							}
						}
					} catch (JSONException e) {
					}
				break;
			case 4: //取消收藏
				try {
					String j = msg.obj.toString();
					if(!j.equals("")){
						JSONObject jj = new JSONObject(j);
						// Reached only through DelUserCollection. As with adding, a state other
						// than "yes" keeps the favourite icon shown.
						if(jj.get("state").equals("yes")){
							Drawable drawable= theActivity.getResources().getDrawable(R.drawable.sc);
				            drawable.setBounds(0, 0, drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth());
				            theActivity.mSCTextView.setCompoundDrawables(drawable, null, null, null);
				            theActivity.mPromptMessage.LoadingPrompt(true, theActivity.getString(R.string.loading_03));
				            theActivity.ISSC=0;
						}
					}
				} catch (JSONException e) {
				}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.activity_wait_salary_info);
		context=this;
		initView();
		getDataByJobID();
	}

	/**
	 * 实例化页面控件
	 */
	private void initView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// This id is used by every request in this activity, so an empty one is sent as is.
			id = bundle.getString("id"); //获取传参：ID
		}

		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		
		mTitleTextView = (TextView) findViewById(R.id.mTitleTextView);
		mCountTextView = (TextView) findViewById(R.id.mCountTextView);
		mUnitNameTextView = (TextView) findViewById(R.id.mUnitNameTextView);
		mCreatedtTextView = (TextView) findViewById(R.id.mCreatedtTextView);
		mSCTextView = (TextView) findViewById(R.id.mSCTextView);
		mSCTextView.setOnClickListener(this);
		mCancelLoginTextView = (TextView) findViewById(R.id.mCancelLoginTextView);
		mCancelLoginTextView.setOnClickListener(this);
		mLoginTextView = (TextView) findViewById(R.id.mLoginTextView);
		mLoginTextView.setOnClickListener(this);
		mLoginRelativeLayout = (RelativeLayout) findViewById(R.id.mLoginRelativeLayout);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));

		mWebView = (WebView) findViewById(R.id.mWebView);

	}
	
	private void getDataByJobID()
	{
		// Skipped entirely while another request holds thread, including a favourite add or
		// remove.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						model = BasicDataSource.GetJobDetail(id);
						// The favourite check runs only when IsLogin returns a non-empty value. A
						// JSONException from either call skips the rest of the block, but message
						// 0 is still sent.
						if(!Basic.IsLogin(context).equals(""))
							result_sc = BasicDataSource.CheckUserCollection(id);
					} catch (JSONException e) {
						Log.i("mlog", ":" + e.getMessage());
					}
					// Message 0 carries no payload; the handler reads the model and result_sc
					// fields directly.
					mHandler.sendEmptyMessage(0);
				}
			});
			if (!thread.isAlive())
				thread.start();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			break;
		case  R.id.mCancelLoginTextView:
			mLoginRelativeLayout.setVisibility(View.GONE);
			break;
		case  R.id.mLoginTextView:
			mLoginRelativeLayout.setVisibility(View.GONE);
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			// The login screen returns to onActivityResult, where only RESULT_OK triggers a
			// favourite re-check.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mSCTextView:
			// An empty IsLogin result is treated as not logged in: the login panel is shown and no
			// request is sent.
			if (Basic.IsLogin(context).equals("")) {
				mLoginRelativeLayout.setVisibility(View.VISIBLE);
			}else {
				if(ISSC==0)
				AddUserCollection(); //收藏
				else {
					DelUserCollection(); //取消收藏
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 页面回调事件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK: //登录回来后，是否已经收藏了
			// Re-checks the favourite state so the icon matches the account that has just logged
			// in.
			CheckUserCollection();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 登录后判断是否有收藏
	 */
    private void CheckUserCollection() {

		// Uses the same busy guard as the other loaders. If another request is still running when
		// login returns, this check does not run.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					try {
						result_sc = BasicDataSource.CheckUserCollection(id);
					} catch (JSONException e) {
						Log.i("mlog", "报名发生异常:"+e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					message.what = 2;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}
    
    /**
	 * 单笔职位收藏
	 */
	private void AddUserCollection() {

		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					try {
						// The raw response string becomes msg.obj. On a JSONException it stays
						// empty, and case 3 then leaves the icon and ISSC untouched.
						result = BasicDataSource.AddUserCollection(id);
					} catch (JSONException e) {
						Log.i("mlog", "报名发生异常:"+e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					message.what = 3;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}
	
	/**
	 * 取消收藏
	 */
	private void DelUserCollection() {

		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "");
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String result = "";
					try {
						// Mirrors AddUserCollection with what code 4. An empty or non-"yes"
						// response keeps the item marked as a favourite.
						result = BasicDataSource.DelUserCollection(id);
					} catch (JSONException e) {
						Log.i("mlog", "报名发生异常:"+e.getMessage());
					}
					Message message = new Message();
					message.obj = result;
					message.what = 4;
					mHandler.sendMessage(message);
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}
}
