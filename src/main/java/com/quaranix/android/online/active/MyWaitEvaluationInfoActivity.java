/*
 * Shows one job's details for evaluation. onCreate reads the job id from the launching intent, and
 * a worker thread then fetches the job through BasicDataSource and signals the handler. The
 * handler fills the header views and loads the job's web page on the main thread. The thread field
 * acts as a busy flag: the handler clears it before touching the views, and onDestroy clears it
 * too. The model field is written by the worker and read by the handler and by the sign button,
 * which passes the job id and the model's user id on to EvaluationActivity.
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
import android.widget.TextView;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * 待评价信息信息页
 */
public class MyWaitEvaluationInfoActivity extends Activity implements OnClickListener{
    private PromptMessage mPromptMessage;
    /**
     * 返回
     */
    private ImageView mBackImageView;
    /**
     * 标题
     */
    private TextView mTitleTextView;
    /**
     * 申请数量
     */
    private TextView mCountTextView;
    /**
     * 招聘单位
     */
    private TextView mUnitNameTextView;
    /**
     * 发布时间
     */
    private TextView mCreatedtTextView;
    /**
     * 按钮
     */
    private Button mSignButton;
    
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there; it holds the activity only weakly.
     */
    private MyHandler mHandler = new MyHandler(this);
    public Context context;
    public WebView mWebView;
    private ListItemModel model;

    /**
     * Non-null while a fetch is outstanding; getDataByJobID starts nothing while it is set.
     */
    private Thread thread;
    /**
     * Stays empty when the intent carries no extras; Bundle.getString gives null when extras exist
     * without an "id" key.
     */
    public String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置窗口为无标题窗口
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置窗口布局资源文件
        setContentView(R.layout.activity_my_wait_evaluation_info);
        context = this;
        // initView must run before the fetch because it fills id and creates mPromptMessage, which
        // the fetch uses.
        initView();
        getDataByJobID();
    }
    
    /**
     * 初始化控件
     */
    private void initView() {
        // 提取传值参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id  = bundle.getString("id");
        }
        mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
        mBackImageView.setOnClickListener(this);
        mTitleTextView = (TextView)findViewById(R.id.mTitleTextView);
        mCountTextView = (TextView)findViewById(R.id.mCountTextView);
        mUnitNameTextView = (TextView)findViewById(R.id.mUnitNameTextView);
        mCreatedtTextView = (TextView)findViewById(R.id.mCreatedtTextView);
        mSignButton = (Button)findViewById(R.id.mSignButton);
        mSignButton.setOnClickListener(this);
        mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
        mWebView = (WebView)findViewById(R.id.mWebView);
    }
    
    /**
     * 获取数据源
     */
    private void getDataByJobID () {
        // A second call while a fetch is outstanding is ignored until the handler resets thread
        // after processing the reply.
        if (thread == null)
        {
            mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
            thread = new Thread(new Runnable()
            {
                public void run()
                {
                    try {
                        // On JSONException model keeps its previous value, which is null on the
                        // first fetch, and the handler then fills no views.
                        model = BasicDataSource.GetJobDetail(id);
                    }catch (JSONException e){
                        Log.i("mlog", ":" + e.getMessage());
                    }             
                    // Sent whether or not the fetch succeeded, so the handler closes the loading
                    // prompt either way.
                    mHandler.sendEmptyMessage(0);
                }
            });
            if (!thread.isAlive())
            {
                thread.start();
            }
        }
    }
    
    private void stopThread()
    {
        if (thread != null)
        {
            mHandler.removeCallbacks(thread);
            // Clearing the field is what lets getDataByJobID start another fetch.
            thread = null;
        }
    }
    
    @Override
    protected void onDestroy() {
        stopThread();
        super.onDestroy();
    }
    
    static class MyHandler extends Handler {
        WeakReference<MyWaitEvaluationInfoActivity> mActivity;

        public MyHandler(MyWaitEvaluationInfoActivity activity) {
          mActivity = new WeakReference<MyWaitEvaluationInfoActivity>(activity);
        }
           
        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected, in which case the reply is dropped.
            MyWaitEvaluationInfoActivity activity = mActivity.get();              
            if (activity == null) {
                return;
            }
            activity.mPromptMessage.CloseLoadingRelativeLayout();
            // Clears the busy flag before the views are filled.
            activity.stopThread();                              
            switch (msg.what) {                              
                case 0:
                    try {                                                                  
                        if (activity.model != null) {                        
                            activity.mTitleTextView.setText(activity.model.getCompany());
                            
                            activity.mCountTextView.setText("已有"+activity.model.getBmCount()+"人申请");
                            SpannableStringBuilder builder = new SpannableStringBuilder(activity.mCountTextView.getText().toString());  
                             //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色   
                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(255, 160, 0));  
                            // The text is "已有", then the count, then "人申请", so indices 2 to length
                            // minus 3 cover just the count. For a count of 15 the text has 7
                            // characters and the span runs from 2 to 4, colouring "15" orange.
                            builder.setSpan(colorSpan, 2, activity.mCountTextView.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
                            activity.mCountTextView.setText(builder); 
                            activity.mUnitNameTextView.setText(activity.model.getUnitName());
                            activity.mCreatedtTextView.setText("发布时间:"+activity.model.getCreatedt());
                            // 加载职位详情网页
                            activity.mWebView.loadUrl(Basic.Server + "/data/web/JobInfoDetail.aspx?JobId="+activity.model.getId());
                        }
                        
                        // Basic.msg is a static message on Basic; when it is not empty it is shown
                        // as an error even after the views were filled.
                        if (Basic.msg != "") {                     
                            activity.mPromptMessage.ErrorPrompt(Basic.msg);
                        }     
                    }
                    catch(Exception e) {
                        // Any exception while filling the views shows a generic error string
                        // instead.
                        activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
                    }
                    
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.mBackImageView: {
            finish();
        }
        break;
        case R.id.mSignButton: {
        		// model is null until the fetch has returned a result, and the button does nothing
        		// until then.
        		if (model == null) {
        			return;
        		}
        		// This screen is finished before EvaluationActivity opens, so going back from the
        		// evaluation does not return here.
        		finish();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // JobId is the id received in the intent, while UserId comes from the fetched
                // model.
                bundle.putString("JobId", id);
                bundle.putString("UserId", model.getUserId());
                intent.putExtras(bundle);
                intent.setClass(this, EvaluationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        break;
        }
	}

}
