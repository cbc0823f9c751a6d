/*
 * Shows one job's details and lets the user sign up for it. On start it reads the "id" extra,
 * shows a loading layer and fetches the job on a worker thread, which reports back to MyHandler as
 * message 0. The handler then fills the views on the main thread and picks which sign-up button is
 * visible. A sign-up click passes login, account-type and real-name checks before bm() posts the
 * request, whose reply comes back as message 1 and bumps the displayed count. The shared thread
 * field lets only one request run at a time, and the handler clears it on every reply.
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
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.ImageFileCache;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：职位详情
 */
public class MessageInfoActivity extends Activity implements View.OnClickListener{
	/**
	 * Visible whenever the loaded job's remark is anything other than "1".
	 */
	private Button mBMButtonNot;//不可报名按钮
	/**
	 * Visible only when the loaded job's remark equals "1".
	 */
	private Button mBMButton;//报名按钮
	private ImageView mCompanyRemarkTextView;//分享图标
	private ImageView mBackImageView;//返回图标
	private TextView mTitleTextView;//职位名称
	private TextView mUnitNameTextView;//单位名称
	private TextView mCreatedtTextView;//创建日期
	private TextView mCountTextView;//报名人数
	private TextView mSCTextView;//结算类型
	public WebView mWebView;
	private TextView mCancelLoginTextView;
	private TextView mLoginTextView;
	private RelativeLayout mLoginRelativeLayout;
	private PromptMessage mPromptMessage;
	/**
	 * Stays "" if the intent has no extras, and becomes null if the extras lack an "id" key.
	 */
	public String id = "";
	/**
	 * Written by the worker thread, then read by the handler after message 0 and by showShare; it
	 * stays null until a load succeeds.
	 */
	private ListItemModel	model;
	public Context context;
	//缓存
	public ImageFileCache mImageFileCache;
	//线程
	private Thread				thread;
	//自定义Handle
	private MyHandler			mHandler = new MyHandler(this);
	/**
	 * Stays "" until message 0 copies the job's tel into it, so a call tap before loading finishes
	 * dials an empty number.
	 */
	private String phoneNum = "";
	private LinearLayout mCallPhoneLinearLayout;//点击打电话
	/**
	 * Mirrors the loaded job's remark; "1" means sign-up is open.
	 */
	public String STATE = "0";
	//布局初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_info);
		context = this;
		//缓存
		mImageFileCache = new ImageFileCache();
		// initView must run first, since the load reads id and uses mPromptMessage, both set
		// there.
		initView();
		getDataByJobID();
	}
	/**
	 * 描述：组件初始化
	 */
	private void initView()
	{
		// id is taken from the extras before any view lookup; the later load depends on it.
		Bundle extras = getIntent().getExtras();  
		if(extras !=null)  
		{  
			id = extras.getString("id");  
		}  
		mCompanyRemarkTextView = (ImageView) findViewById(R.id.mCompanyRemarkTextView);
		mCompanyRemarkTextView.setOnClickListener(this);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mTitleTextView = (TextView) findViewById(R.id.mTitleTextView);
		mCountTextView = (TextView) findViewById(R.id.mCountTextView);
		mUnitNameTextView = (TextView) findViewById(R.id.mUnitNameTextView);
		mCreatedtTextView = (TextView) findViewById(R.id.mCreatedtTextView);
		mSCTextView = (TextView) findViewById(R.id.mSCTextView);
		//弹出登录
		mCancelLoginTextView = (TextView) findViewById(R.id.mCancelLoginTextView);
		mCancelLoginTextView.setOnClickListener(this);
		mLoginTextView = (TextView) findViewById(R.id.mLoginTextView);
		mLoginTextView.setOnClickListener(this);
		mLoginRelativeLayout = (RelativeLayout) findViewById(R.id.mLoginRelativeLayout);
		//报名
		mBMButton = (Button) findViewById(R.id.mBMButton);
		mBMButton.setOnClickListener(this);
		mBMButtonNot = (Button) findViewById(R.id.mBMButtonNot);
		//等待层
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		//WebView
		mWebView = (WebView) findViewById(R.id.mWebView);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url) {
				// 使用自己的WebView组件来响应Url加载事件，而不是使用默认浏览器器加载页面
				return super.shouldOverrideUrlLoading(view,url);
			}
		});
		//点击打电话
		mCallPhoneLinearLayout = (LinearLayout) findViewById(R.id.mCallPhoneLinearLayout);
		mCallPhoneLinearLayout.setOnClickListener(this);
	}
	/**
	 * 描述：分享
	 */
	private void showShare()
	{
        // The SDK is initialised on every share tap, before the panel is built.
        ShareSDK.initSDK(this);
		// With a null model none of the fields below are set, and the panel opens empty.
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		if(model!= null){
			oks.setTitle(model.getCompany());
			// titleUrl是标题的网络链接
			oks.setTitleUrl("http://www.jobsite.example/jobshow.asp?Id="+model.getId());
			// text是分享文本
			oks.setText("暂无分享文本...");
			// imagePath是图片的本地路径
			oks.setImagePath(AndroidCommonHelper.getRootFilePath()+convertUrlToFileName(model.getImgUrl()));//确保SDcard下面存在此张图片
			// url是分享链接
			oks.setUrl("http://www.jobsite.example/jobshow.asp?Id="+model.getId());
			// comment是我对这条分享的评论
			oks.setComment("暂无分享评论...");
			// site是分享此内容的网站名称
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl("http://www.jobsite.example/jobshow.asp?Id="+model.getId());
		}
		// 启动分享GUI
		oks.show(this);
	}
	/**
	 * 描述：把网络地址转换为缓存文件名称
	 */
	private String convertUrlToFileName(String url)
	{
		String[] strs = url.split("/");
		return strs[strs.length - 1] + ".cach";
	}
	/**
	 * 描述：根据职位ID获取职位信息
	 */
	private void getDataByJobID()
	{
		//若线程为空
		if(thread == null)
		{
			// Runs only while no request is pending: thread stays non-null until the handler's
			// stopThread clears it, so a repeat call in the meantime does nothing.
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// On a JSONException the model keeps its previous value (null on first
						// load), and the handler then skips filling the views.
						model = BasicDataSource.GetJobDetail(id);
					} 
					catch(JSONException e)
					{
						// Message 0 is sent after this catch whether or not the fetch succeeded,
						// so the loading layer always closes.
						Log.i("mlog",":" + e.getMessage());
					}
					//执行完成，发送消息
					mHandler.sendEmptyMessage(0);
				}
			});
			// A thread that was just built has never been started, so this check always passes and
			// start runs.
			if(!thread.isAlive())
			{
				thread.start();
			}
		}
	}
	/**
	 * 描述：停止线程
	 */
	private void stopThread()
	{
		// Nulling the field reopens the guard in getDataByJobID and bm; the handler calls this for
		// every message.
		if(thread != null)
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
	/**
	 * 描述：监听
	 */
	@Override
	public void onClick(View v) {
		// The same Intent is reused by the login branch; the resume branch builds its own.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.mBackImageView:
			this.finish();
			break;
		case R.id.mCancelLoginTextView:
			mLoginRelativeLayout.setVisibility(View.GONE);
			break;
		case R.id.mLoginTextView:
			mLoginRelativeLayout.setVisibility(View.GONE);
			intent.setClass(this, LoginActivity.class);
			// Request code 0; the overlay was hidden first so it does not show again after
			// returning.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mCompanyRemarkTextView:
			showShare();
			break;
		// Checks in order: no login shows the login overlay, account type 1 gets an error, an
		// empty real name opens the resume screen, and only then is the request sent.
		case R.id.mBMButton:
			//判断是否登录
			if (Basic.IsLogin(context).equals(""))
			{
				mLoginRelativeLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				if(Basic.IsUser == 1)
				{
					mPromptMessage.ErrorPrompt("您是企业账号,不可以参加报名");
				}
				else{
					if(Basic.RealName.equals(""))
					{
						intent = new Intent();
						intent.setClass(this, MyResumeActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else
					{
						bm();
					}
				}
			}
			break;
		case R.id.mCallPhoneLinearLayout:
			// phoneNum holds the tel from the last successful detail load.
			Log.i("mlog", "phoneNum:"+phoneNum);
			//触发打电话
			startActivity(AndroidCommonHelper.CallPhone(phoneNum));
			break;
		default:
			break;
		}
	}
	/**
	 * 描述：报名
	 */
	private void bm()
	{
		// bm shares the thread guard with the detail load, so a sign-up tap while the load is
		// pending is ignored.
		if(thread == null)
		{
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// On a JSONException info stays "", which the handler cannot parse, so only
					// the loading layer closes.
					String info = "";
					try {
						info = BasicDataSource.BaoMing(id);
					} catch (JSONException e) {
						Log.i("mlog", "报名发生异常:"+e.getMessage());
					}
					Message message = new Message();  
					message.obj = info;  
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
	 * 描述：自定义Handler
	 */
	static class MyHandler extends Handler { 
		/**
		 * A weak reference lets the activity be collected while messages are still queued; those
		 * messages are then dropped.
		 */
		WeakReference<MessageInfoActivity> mActivity; 
		public MyHandler(MessageInfoActivity activity) { 
			mActivity = new WeakReference<MessageInfoActivity>(activity); 
		} 
		@Override 
		public void handleMessage(Message msg) { 
			MessageInfoActivity activity = mActivity.get();
			if (activity == null)
			{
				return;
			}
			// The loading layer closes and the thread guard clears before either result is
			// handled, on success or failure.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			//停止
			activity.stopThread();
			//0：职位详情，1：报名结果
			switch (msg.what)
			{ 
			case 0:
				try {
					if(activity.model != null){
						// A null remark makes equals throw, which the catch below turns into an
						// error prompt.
						activity.STATE = activity.model.getRemark();
						if( activity.STATE.equals("1")){
							activity.mBMButtonNot.setVisibility(View.GONE);
							activity.mBMButton.setVisibility(View.VISIBLE);
						}else{
							activity.mBMButtonNot.setVisibility(View.VISIBLE);
							activity.mBMButton.setVisibility(View.GONE);
						}
						activity.phoneNum = activity.model.getTel();
						activity.mTitleTextView.setText(activity.model.getCompany());
						activity.mCountTextView.setText("已有" + activity.model.getBmCount() + "人报名");
						SpannableStringBuilder builder = new SpannableStringBuilder(activity.mCountTextView.getText().toString());  
						ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(255, 160, 0));  
						// The span skips the 2-character prefix and 3-character suffix; for 15
						// sign-ups the text is "已有15人报名" (length 7), so the range 2 to 4 colours
						// just "15".
						builder.setSpan(redSpan, 2, activity.mCountTextView.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
						activity.mCountTextView.setText(builder);  
						activity.mUnitNameTextView.setText(activity.model.getCardId());
						activity.mCreatedtTextView.setText("发布时间:" + activity.model.getCreatedt());
						// The job's body is rendered by the server page for this job id rather
						// than from model fields.
						activity.mWebView.loadUrl(Basic.Server + "/data/web/JobInfoDetail.aspx?JobId="+activity.model.getId());
						activity.mSCTextView.setText("结算类型："+activity.model.getAddress());
					}
					// Any message left in Basic.msg by the data layer is shown even after a
					// successful fill.
					if(Basic.msg !="")
					{
						activity.mPromptMessage.ErrorPrompt(Basic.msg);
					}
				} catch (Exception e) {
					// Falls back to user_21 when the data layer left no message.
					activity.mPromptMessage.ErrorPrompt(Basic.msg.equals("") ? activity.getString(R.string.user_21) : Basic.msg);
				}
				break;
			case 1:
				String info = msg.obj.toString();
				try {
					// The reply must be JSON with a "state" key; "no" shows errorMsg and any other
					// value counts as success.
					JSONObject object = new JSONObject(info);
					if(object.getString("state").equals("no"))
					{
						activity.mPromptMessage.ErrorPrompt(object.getString("errorMsg"));
					}else
					{
						// Computed from the model's stored count, which is not changed here; a
						// "12" becomes 13 on screen.
						int count = Integer.parseInt(activity.model.getBmCount())+1;
						activity.mCountTextView.setText("已有" + count + "人报名");
						SpannableStringBuilder builder = new SpannableStringBuilder(activity.mCountTextView.getText().toString());  
						ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(255, 160, 0));  
						builder.setSpan(redSpan, 2, activity.mCountTextView.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
						activity.mCountTextView.setText(builder); 
						// safe_28 is shown through the error prompt on success as well.
						activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.safe_28));
					}
				} catch (JSONException e) {
				}
				break;
			default: 
				break; 
			}
			super.handleMessage(msg); 
		} 
	} 
}
