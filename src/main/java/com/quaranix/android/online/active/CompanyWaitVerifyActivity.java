/*
 * Shows a paged list of pending items fetched by BasicDataSource.Company_WaitVerify, loading each
 * page on a background thread and appending it on the main thread through MyHandler.
 * Pull-to-refresh empties the list and reloads page 1, and load-more advances pageIndex and
 * appends the next page. The thread field is the busy flag shared by loadDataSource, onLoadMore
 * and the handler. ConvertView fills each row's view, and tapping a row opens NewsSignupActivity
 * with the row's id and the IsVip value this screen received.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.adapter.MyBaseAdapter.IConvertView;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.BasicDataSource;
import com.quaranix.android.widget.PullToRefreshListView;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 企业待验证Activity
 */
public class CompanyWaitVerifyActivity extends Activity implements PullToRefreshRelativeLayout.OnRefreshListener,OnClickListener , IConvertView {

	/**
	 * Built in initView over the list field; after the handler changes that list, it is told to
	 * redraw.
	 */
	public MyBaseAdapter myBaseAdapter = null;
	
	public ImageView mBackImageView;
	private PullToRefreshListView mRefreshListView;
	private PullToRefreshRelativeLayout  mRefreshRelativeLayout;
	/**
	 * The adapter gets this same instance, so its contents are changed in place with clear and
	 * addAll and the field is never reassigned.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private PromptMessage mPromptMessage;
	private MyHandler mHandler = new MyHandler(this);
	private Thread thread;
	/**
	 * pageIndex starts at 1, each accepted load-more adds one, and refresh resets it to 1. For
	 * example, two load-mores after opening request page 3 with size 20.
	 */
	private int pageSize = 20, pageIndex = 1;
	/**
	 * Stays null when the intent has no extras, and is forwarded unchanged to NewsSignupActivity.
	 */
	private String IsVip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_company_wait_verify);
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			IsVip = bundle.getString("IsVip");
			Log.i("mlog","NewsSignupActivity_IsVip:"+IsVip);
		}
		
		this.initView();
		this.loadDataSource();
	}
	/**
	 * 加载数据源
	 */
	private void loadDataSource(){
		// If a load is already running, this call does nothing. A refresh during a load therefore
		// clears the list, and only the running load's rows are appended afterwards.
		if(thread==null){
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Starts empty, so a JSONException still sends an empty list. The handler then
					// closes the prompt and clears the busy flag without adding rows.
					ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
					try{
						// The handler adds the rows to list, on the main thread.
						_list = BasicDataSource.Company_WaitVerify(pageIndex,pageSize);
					}catch(JSONException e){
						Log.i("mlog", "loadDataSource异常信息:"+e.getMessage());
					}
					// obtainMessage sets what to 0 and obj to the list; the handler reads only
					// obj.
					mHandler.obtainMessage(0, _list).sendToTarget();
				}
			});
			if(!thread.isAlive()){ 
				thread.start();
			}
		}
	}
	/**
	 * 停止线程方法
	 */
	private void stopThread(){
		if(thread!=null){
			// Clearing the field is what allows the next refresh or load-more to start a thread.
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	/**
	 * Activity销毁时
	 */
	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}
	private void initView(){
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mRefreshListView = (PullToRefreshListView)findViewById(R.id.mRefreshListView);
		mRefreshListView.setLoadMore(false); // 是否加载更多
		myBaseAdapter = new MyBaseAdapter(this, R.layout.list_item, list, this);
		myBaseAdapter.setIConvertView(this);
		mRefreshListView.setAdapter(myBaseAdapter);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout)findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
	}
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
        // The old rows are removed and redrawn before the reload, so they do not stay on screen
        // above page 1.
        list.clear();
        myBaseAdapter.notifyDataSetChanged();
        pageIndex = 1;
		loadDataSource();
		// The pull indicator is finished right away, not when data arrives; the loading prompt
		// covers the wait.
		pullToRefreshLayout.refreshFinish(0);
	}
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// While a load is still running the request is dropped and pageIndex stays.
		if(thread==null){
			pageIndex++;
			loadDataSource();
		}
		pullToRefreshLayout.loadmoreFinish(0);
	}
	static class MyHandler extends Handler {

		WeakReference<CompanyWaitVerifyActivity> mActivity;

		public MyHandler(CompanyWaitVerifyActivity activity) {
			mActivity = new WeakReference<CompanyWaitVerifyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CompanyWaitVerifyActivity activity = mActivity.get();
			if(activity==null){
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// Cleared before the rows are added, so the next load-more is accepted as soon as this
			// page is shown.
			activity.stopThread();
			@SuppressWarnings("unchecked")
			ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
			// Appends rather than replaces, so pages pile up in the order their replies arrive.
			activity.list.addAll(rows);
			activity.myBaseAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mBackImageView:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void ConvertView(int position, View view, final ListItemModel model) {
		TextView mTitleTextView = (TextView)view.findViewById(R.id.mTitleTextView);
		mTitleTextView.setText(model.getTitle());
		TextView mPriceTextView = (TextView)view.findViewById(R.id.mPriceTextView);
		mPriceTextView.setText(model.getUnitName());
		TextView mTimeTextView = (TextView)view.findViewById(R.id.mTimeTextView);
		mTimeTextView.setText(model.getCreatedt());
		TextView mAddressTextView = (TextView)view.findViewById(R.id.mAddressTextView);
		mAddressTextView.setText(model.getAddress());

		LinearLayout mListItemLinearLayout = (LinearLayout)view.findViewById(R.id.mListItemLinearLayout);
		mListItemLinearLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// model is final so each row's listener sends that row's own id.
				bundle.putString("IsVip", IsVip);
				bundle.putString("id", model.getId());
				intent.putExtras(bundle);
				intent.setClass(CompanyWaitVerifyActivity.this, NewsSignupActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
}
