/*
 * Lists the user's sign-ups page by page in a pull-to-refresh list and opens MessageInfoActivity
 * for a tapped row. loadDataSource runs BasicDataSource.myBaoMing for the current pageIndex on a
 * worker thread and posts the rows to the handler. The handler appends them to the shared list and
 * tells the adapter to redraw. The thread field acts as a busy flag, set by loadDataSource and
 * cleared by the handler or onDestroy. A pull-down refresh resets the page to 1 and empties the
 * list before fetching again, and the adapter calls back into ConvertView to bind each row.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.adapter.MyBaseAdapter.IConvertView;
import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;
import com.quaranix.android.widget.PullToRefreshListView;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 我已报名信息
 */
public class MyWaitPostsActivity extends Activity implements PullToRefreshRelativeLayout.OnRefreshListener,OnClickListener, IConvertView{
	private PromptMessage mPromptMessage;
    // 设置ListView的刷新控制元素
    private PullToRefreshListView mRefreshListView;
    public MyBaseAdapter myBaseAdapter = null;
    /**
     * One list shared by the handler, which appends the worker's rows to it on the main thread,
     * and the adapter, which reads it. A refresh clears it in place, so the adapter keeps the same
     * reference.
     */
    private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
    private PullToRefreshRelativeLayout mRefreshRelativeLayout;
    /**
     * Uihandler
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Non-null while a fetch is outstanding; loadDataSource starts nothing while it is set.
     */
    private Thread thread;
    /**
     * Rows requested per page.
     */
    private int pageSize = 20;
    /**
     * Page to fetch next, starting at 1. onRefresh resets it to 1 and onLoadMore advances it.
     */
    private int pageIndex = 1; 
    public ImageLoader mImageLoader = null;
    /**
     * 返回
     */
    public ImageView mBackImageView;
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置窗口为无标题窗口
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置窗口布局资源文件
        setContentView(R.layout.activity_my_wait_posts);
        
        View view = findViewById(R.id.mPromprMessage);
        context = this;
        mPromptMessage = new PromptMessage(view);

        initView();
        loadDataSource();
    }
        
    /**
     * loadDataSource
     */
    private void loadDataSource() {
        // While a fetch is outstanding a further call does nothing, so a refresh made during a
        // fetch relies on that fetch's reply to refill the list.
        if (thread == null)
        {
        	mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
            thread = new Thread(new Runnable()
            {
                public void run()
                {
                    // Starts empty, so after a JSONException an empty list is still sent and the
                    // handler appends nothing.
                    ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
                    try {
                    	// The handler appends the result, not swaps it in, so later pages add to
                    	// the rows already shown.
                    	_list = BasicDataSource.myBaoMing(pageIndex, pageSize, 2);
                    }
                    catch(JSONException e) {
                        Log.i("mlog", "loadDataSource异常信息:" + e.getMessage());
                    }                    
                    // Carries the rows as msg.obj. It is sent even after a failure, so the loading
                    // prompt gets closed.
                    mHandler.obtainMessage(0, _list).sendToTarget();
                }
            });
            if (!thread.isAlive())
            {
                thread.start();
            }
        }
    }
    
    /**
     * stopThread
     */
    private void stopThread()
    {
        if (thread != null)
        {
            mHandler.removeCallbacks(thread);
            // Resetting the field is what allows the next loadDataSource call to start a thread.
            thread = null;
        }
    }
    @Override 
    protected void onDestroy() {
    	stopThread();
    	super.onDestroy();
    }
    /**
     * Handler
     */
    static class MyHandler extends Handler {
        WeakReference<MyWaitPostsActivity> mActivity;

        public MyHandler(MyWaitPostsActivity activity) {
          mActivity = new WeakReference<MyWaitPostsActivity>(activity);
        }
           
        @Override
        public void handleMessage(Message msg) {
        	// Null once the activity has been collected, and the reply is then dropped.
        	MyWaitPostsActivity activity = mActivity.get(); 
        	if (activity == null) {
        		return;
        	}
        	activity.mPromptMessage.CloseLoadingRelativeLayout();
        	// Clears the busy flag so a later refresh or page load can start.
        	activity.stopThread();
            // Runs on the main thread, so the worker's rows reach the adapter's list here, just
            // before it is told to redraw.
            @SuppressWarnings("unchecked")
            ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
            activity.list.addAll(rows);
            activity.myBaseAdapter.notifyDataSetChanged();
            // Basic.msg is a static message on Basic; a non-empty value is shown as an error after
            // the rows are added.
            if (!Basic.msg.equals("")) {                        
                activity.mPromptMessage.ErrorPrompt(Basic.msg);
            }
            super.handleMessage(msg);
        }
    
    }
    /**
     * 初始化控件
     */
    private void initView() {
    	mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
    	mBackImageView.setOnClickListener(this);
        mRefreshListView = (PullToRefreshListView)findViewById(R.id.mRefreshListView);

        // 关闭上拉刷新操作
        mRefreshListView.setLoadMore(false);
        // 设置自定义适配器
        myBaseAdapter = new MyBaseAdapter(this, R.layout.list_item, list, this);
        // 设置接口回调为当前Activity
        myBaseAdapter.setIConvertView(this);
        mRefreshListView.setAdapter(myBaseAdapter);
        // 注册上拉与下拉控件的更新回调方法
        mRefreshRelativeLayout = (PullToRefreshRelativeLayout)findViewById(R.id.mRefreshRelativeLayout);
        // This activity receives both the pull-down refresh callback and the pull-up load-more
        // callback.
        mRefreshRelativeLayout.setOnRefreshListener(this);
    }

    /**
     * 下拉刷新事件源
     * @param pullToRefreshLayout
     */
    public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
        // 更新操作
    	pageIndex = 1;
        // Emptying and redrawing before the fetch keeps old rows off screen while page 1 is loaded
        // again.
        list.clear();
        myBaseAdapter.notifyDataSetChanged();
        loadDataSource();

        // 刷新操作完成后的回调方法
        pullToRefreshLayout.refreshFinish(0);
    }
 
    /**
     * 上拉加载更多事件源
     * @param pullToRefreshLayout
     */
    public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
    	    // Moves to the next page before fetching. From page 1 this asks myBaoMing for page 2
    	    // with pageSize 20, and the handler appends those rows below the ones already shown.
    	    pageIndex++;
        // 更新操作
    	    loadDataSource();
        // 上拉加载后的回调方法
        pullToRefreshLayout.loadmoreFinish(0);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.mBackImageView: {
            finish();
            // Closes the list with the same slide animation used when opening the detail screens.
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        break;
        }
	}

	@Override
	public void ConvertView(int position, View view, final ListItemModel model) {
		// Called by the adapter for each row to bind a model's fields into the row view;
		// mPriceTextView shows the unit name and mTimeTextView the created time.
		TextView mTitleTextView = (TextView) view.findViewById(R.id.mTitleTextView);
		mTitleTextView.setText(model.getTitle());
        TextView mPriceTextView = (TextView) view.findViewById(R.id.mPriceTextView);
        mPriceTextView.setText(model.getUnitName());
        TextView mTimeTextView = (TextView) view.findViewById(R.id.mTimeTextView);
        mTimeTextView.setText(model.getCreatedt());
        
        TextView mAddressTextView = (TextView) view.findViewById(R.id.mAddressTextView);
        mAddressTextView.setText(model.getAddress());
        
        LinearLayout mListItemLinearLayout = (LinearLayout) view.findViewById(R.id.mListItemLinearLayout);
        // A new listener is set on every bind, so a recycled view opens the row it currently
        // shows; model is final so the listener can capture it.
        mListItemLinearLayout.setOnClickListener(new OnClickListener() {
@Override
            public void onClick(View v) {
    	            Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // MessageInfoActivity receives the row's id under the key "id".
                bundle.putString("id", model.getId());
                intent.putExtras(bundle);
                intent.setClass(MyWaitPostsActivity.this, MessageInfoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
	}
}
