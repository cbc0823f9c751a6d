/*
 * Shows a server web page for the UserId and JobId passed in the Intent, and offers two buttons
 * that send BasicDataSource.CompanyVerify or CompanyIgnore for that pair on a background thread.
 * MyHandler reads the JSON reply on the main thread: when "state" is "yes" it shows "msg" and, a
 * second later, sets result 0 and closes; otherwise it shows "errorMsg". The thread field keeps a
 * second request from starting while one is running.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsSignupInfoActivity extends Activity implements OnClickListener {
    /**
     * 把网页的内容显示出来
     */
    private WebView mWebView;
    /**
     * 返回
     */
    private ImageView mBackImageView;
    /**
     * 提示
     */
    private PromptMessage mPromptMessage;
    /**
     * 审核
     */
    private Button mAuditButton;
    /**
     * 审核
     */
    private Button mAuditNoButton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_signup_info);
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		
		Bundle bundle = getIntent().getExtras();
		// Without extras, UserId and JobId stay "" and go into the URL and both requests as empty
		// values.
		if(bundle!=null){	
			UserId = bundle.getString("UserId");
			JobId = bundle.getString("JobId");
		}
		
		mWebView = (WebView) findViewById(R.id.mWebView);
        //获得WebSettings对象
        WebSettings webSettings = mWebView.getSettings();
        //使能JavaScript
        webSettings.setJavaScriptEnabled(true);
        //加载需要显示的网页
        mWebView.loadUrl(Basic.Server + "/data/web/New_BaoMing.aspx?UserId="+UserId+"&JobId="+JobId);
        Log.i("mlog","url:" + Basic.Server + "/data/web/New_BaoMing.aspx?UserId="+UserId+"&JobId="+JobId);
        // Setting a WebViewClient keeps links followed inside this WebView; the override returns
        // the default answer unchanged.
        mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
        });
        mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
        mBackImageView.setOnClickListener(this);        
        
        mAuditButton = (Button) findViewById(R.id.mAuditButton);
        mAuditButton.setOnClickListener(this);   
        mAuditNoButton = (Button) findViewById(R.id.mAuditNoButton);
        mAuditNoButton.setOnClickListener(this);   
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
    	case R.id.mBackImageView:// 返回
    		this.finish();
			break;  
    	// 审核
    	case R.id.mAuditButton:
    		Audit();
    		break;    
    	// 审核
    	case R.id.mAuditNoButton:
    		AuditNo();
    		break;    
		default:
			break;
		}
	}    
	private String UserId = "";
	private String JobId = "";
	/**
	 * Clicks while thread is set are ignored rather than queued.
	 */
	private void Audit() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_08));
			thread = new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					String str = "";
					try {
						// If this throws, str stays "", which the handler fails to parse as JSON;
						// that exception is swallowed there, so only the prompt closes.
						str = BasicDataSource.CompanyVerify(UserId,JobId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					msg.obj = str;
					msg.what = MSG_DATA_DOWNLOAD_SUCCESS;
					mHandler.sendMessage(msg);
				} 
			});
			if(!thread.isAlive())  
				thread.start();
		}
	}	
	/**
	 * Same flow as Audit, but calls CompanyIgnore.
	 */
	private void AuditNo() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_08));
			thread = new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					String str = "";
					try {
						str = BasicDataSource.CompanyIgnore(UserId,JobId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					msg.obj = str;
					msg.what = MSG_DATA_DOWNLOAD_SUCCESS;
					mHandler.sendMessage(msg);
				} 
			});
			if(!thread.isAlive())  
				thread.start();
		}
	}	


	private static final int MSG_DATA_DOWNLOAD_SUCCESS = 0;
	
	/**
	 * Set from the start of Audit or AuditNo until MyHandler or onDestroy clears it; both methods
	 * read it as the busy flag.
	 */
	private Thread thread;
	private void stopThread() {
		if (thread != null) {
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	/**
	 * 异步回调
	 */
    private MyHandler mHandler = new MyHandler(this);
	static class MyHandler extends Handler {
		WeakReference<NewsSignupInfoActivity> mActivity;
		public MyHandler(NewsSignupInfoActivity activity) {
			mActivity = new WeakReference<NewsSignupInfoActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final NewsSignupInfoActivity activity = mActivity.get();
			// Closing the prompt and clearing thread first lets the buttons start a new request
			// whatever the reply holds.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			JSONObject json;
			switch (msg.what) {
			case MSG_DATA_DOWNLOAD_SUCCESS:
				String result = msg.obj.toString();
				try {
					json = new JSONObject(result);
					String state = json.getString("state");
					// Any reply whose "state" is not "yes" shows "errorMsg"; a reply that is not
					// JSON, or lacks a key read here, ends in the empty catch below with no
					// prompt.
					if(state.equals("yes")){
						activity.mPromptMessage.ErrorPrompt(json.getString("msg"));
						// Built on the main thread, so the runnable runs there after 1000 ms;
						// result code 0 with extra "id" of "0" reaches
						// NewsSignupActivity.onActivityResult, which reloads its list from page 1.
						Handler handler = new Handler();         
						Runnable runnable = new Runnable() {
						    @Override 
						    public void run() {
						    	Intent intent = new Intent();
								intent.putExtra("id", "0");
								activity.setResult(0, intent);
						    	activity.finish();
						    }
						}; 
						handler.postDelayed(runnable, 1000);						  
					}else{  			
		    			activity.mPromptMessage.ErrorPrompt(json.getString("errorMsg"));
					};
				} catch (Exception e) {
		    	}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
    @Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}

}
