/*
 * Shows a paged list of users, requested with a page size of 20. onCreate builds the list and
 * loads the first page; pull-to-refresh clears the list and reloads page 1, and load-more moves
 * pageIndex forward. Each load runs BasicDataSource.UserList on a worker thread and hands the page
 * to MyHandler, which appends it to the shared list and refreshes MyBaseAdapter. The adapter then
 * calls ConvertView to fill each row. The thread field marks a load in progress and is cleared
 * when the handler receives the page.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.BasicDataSource;
import com.quaranix.android.widget.PullToRefreshListView;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

public class TalentActivity extends Activity implements PullToRefreshRelativeLayout.OnRefreshListener,View.OnClickListener,MyBaseAdapter.IConvertView{
	/**返回按钮*/
	public ImageView mBackImageView;

	/**dropdownlistview集合*/
	private PullToRefreshListView mRefreshListView;
	public MyBaseAdapter myBaseAdapter = null;
	/**
	 * The adapter's backing list; it is changed only on the main thread, in onRefresh and in the
	 * handler.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	
	/***PullToRefreshRelativeLayout*/
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	
	/***线程*/
	private Thread thread;
	private MyHandler mHandler = new MyHandler(this);
	
	/**PAGE数据*/
	private int pageSize = 20;
	/**
	 * Page numbers start at 1; refresh resets this to 1, and each load-more that actually starts
	 * raises it by one.
	 */
	private int pageIndex = 1;
	
	private PromptMessage mPromptMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_talent);
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		
		initView();
		loadDataSource();
	}
	/**
	 * 加载线程
	 */
	private void loadDataSource() {
		// A page request is skipped entirely while another is running; onLoadMore then leaves
		// pageIndex as it is.
		if(thread == null){
			mPromptMessage.LoadingPrompt(false,getString(R.string.loading_01));
	        thread = new Thread(new Runnable(){
				@Override
				public void run() {
					// This stays empty if UserList throws JSONException, so a failed load appends
					// nothing but still closes the prompt.
					ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
					try {
						// Each page is handed to the handler, which appends it to the shared list
						// on the main thread just before notifying the adapter.
						_list = BasicDataSource.UserList(pageIndex,pageSize);
                    } catch (JSONException e) { 
                        Log.i("mlog", "loadDataSource异常信息:"+e.getMessage()); 
                    } 
					// The handler ignores the what code; obj carries the page of rows.
					mHandler.obtainMessage(0, _list).sendToTarget();
				}});
	        if (!thread.isAlive()) {
	        	thread.start();
	        }
		}
	}

	/**
	 * 停止线程
	 */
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
	private void initView(){
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mRefreshListView = (PullToRefreshListView)findViewById(R.id.mRefreshListView);
		mRefreshListView.setLoadMore(false);
		myBaseAdapter = new MyBaseAdapter(this,
				  R.layout.talent_list_item,
				  list,
				  this);
		myBaseAdapter.setIConvertView(this);
		mRefreshListView.setAdapter(myBaseAdapter);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout)findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
	}
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// The list is cleared before the new load; if a load is still running, no new one starts,
		// and the running one's page is appended to the emptied list.
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		pageIndex = 1;
		loadDataSource();
		// refreshFinish is called at once, not when the page arrives.
		pullToRefreshLayout.refreshFinish(0);	
	}
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// pageIndex moves only when a load can start, so a pull during a load leaves it at, say, 2
		// rather than skipping to 3.
		if(thread == null){
			pageIndex++;
			loadDataSource();
		}
		pullToRefreshLayout.loadmoreFinish(0);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.mBackImageView:
				finish();
				// Leaves with the same slide animation used when the detail page opens.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
		}
	}
	/**
	 * Weak reference to the activity; a message arriving after it is collected is ignored.
	 */
	static class MyHandler extends Handler {
		WeakReference<TalentActivity> mActivity;

		public MyHandler(TalentActivity activity) {
			mActivity = new WeakReference<TalentActivity>(activity);
		}

		public void handleMessage(Message msg) {
			final TalentActivity activity = mActivity.get();
			if(activity == null){
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// Clearing thread here is what lets the next refresh or load-more start.
			activity.stopThread();
			@SuppressWarnings("unchecked")
			ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
			// Rows are appended, not replaced, so pages pile up in request order: page 1, then 2,
			// and so on.
			activity.list.addAll(rows);
			activity.myBaseAdapter.notifyDataSetChanged();
            super.handleMessage(msg);
		}
	}
	@Override
	public void ConvertView(int position, View view, final ListItemModel model) {
		// The adapter calls this for each row with that row's model; every view below is set on
		// each call, so a recycled row keeps nothing from its last use.
		TextView mTitleTextView = (TextView)view.findViewById(R.id.mTitleTextView);
		mTitleTextView.setText(model.getTrueName());
		
		ImageView mSexImageView = (ImageView)view.findViewById(R.id.mSexImageView);
		mSexImageView.setTag(model.getId());
		// The boy image is set first as the default, so a recycled row that showed the girl image
		// is reset; only sex "2" switches it.
		mSexImageView.setImageResource(R.drawable.t_boy);
		if(mSexImageView!=null){
			if((model.getSex()).equals("2")){
				if(mSexImageView.getTag().toString().equals(model.getId())){
					mSexImageView.setImageResource(R.drawable.t_girl);
			    }
			}
		}
		
		TextView mCountTextView = (TextView)view.findViewById(R.id.mCountTextView);
		mCountTextView.setText("兼职"+model.getBmCount()+"次");
		
		TextView mAgeTextView = (TextView)view.findViewById(R.id.mAgeTextView);
		// Number fields are shown with a suffix text; for example, age 23 becomes "23岁".
		mAgeTextView.setText(model.getAge()+"岁");
		
		TextView mAddressTextView = (TextView)view.findViewById(R.id.mAddressTextView);
		// The address label is filled with the mobile number.
		mAddressTextView.setText(model.getMobile());
		
		Button mTalentInfoButton = (Button)view.findViewById(R.id.mTalentInfoButton);
		mTalentInfoButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent mWebIntent= new Intent();
	    		Bundle mFormBundle = new Bundle();
	    		mFormBundle.putString("title", "人才资料");
	    		// The listener captures this row's final model, so each button opens the Talents
	    		// page on Basic.Server with that row's id as UserId, shown in WebViewActivity.
	    		mFormBundle.putString("url", Basic.Server + "/data/web/Talents.aspx?UserId="+model.getId());
	    		mWebIntent.putExtras(mFormBundle);
	    		mWebIntent.setClass(TalentActivity.this, WebViewActivity.class);
		    	startActivity(mWebIntent);
		    	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
}
