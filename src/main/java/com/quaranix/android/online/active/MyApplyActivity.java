/*
 * Shows the user's sign-ups as a paged, pull-to-refresh list. A background thread calls
 * BasicDataSource.myBaoMing with pageIndex and pageSize and sends the returned rows to MyHandler.
 * MyHandler closes the loading prompt, clears the thread field, appends the rows to the shared
 * list and notifies the adapter. Refresh resets to page 1 and empties the list first; load-more
 * moves to the next page. Each row is bound in ConvertView, and a tap on it opens
 * MessageInfoActivity with that item's id.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.adapter.MyBaseAdapter;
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

public class MyApplyActivity extends Activity implements
		PullToRefreshRelativeLayout.OnRefreshListener, View.OnClickListener,MyBaseAdapter.IConvertView{

	public Context context;

	public ImageView mBackImageView;
	
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshListView mRefreshListView;
	
	public MyBaseAdapter myBaseAdapter = null;
	
	/**
	 * The same list instance is handed to the adapter, so rows added here must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	
	private MyHandler mHandler = new MyHandler(this);
	private Thread thread;
	
	private PromptMessage mPromptMessage;
	/**
	 * Pages are 1-based: after two load-more calls pageIndex is 3, which asks for rows 41 to 60 at
	 * 20 per page.
	 */
	private int pageSize = 20;
	private int pageIndex = 1;
	
	public ImageLoader mImageLoader = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_apply);
		
		context = MyApplyActivity.this;
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		
		initView();
		// The first page is loaded once, when the activity is created.
		loadDataSource();
	}
	
	private void loadDataSource() {
		// While a load is pending the call does nothing; the handler clears the field once the
		// rows arrive.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// If myBaoMing throws, this empty list is sent, so no rows are appended.
					ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
					try {						
						// The rows are sent to the handler, which appends them to the shared list
						// and redraws the adapter on the main thread.
						_list = BasicDataSource.myBaoMing(pageIndex, pageSize,0);
					} catch (JSONException e) {
						Log.i("mlog", "loadDataSource异常信息:" + e.getMessage());
					}
					mHandler.obtainMessage(0, _list).sendToTarget();
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	/**
	 * Removes any posting of the thread object and drops the reference; a running thread still
	 * finishes and sends its rows.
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
	
	/**
	 * 初始化组件
	 */
	private void initView() {
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		
		//加载指定组件
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mRefreshListView);
		mRefreshListView.setLoadMore(false);
		
		// The adapter receives the shared list and this activity, which is also registered below
		// as its IConvertView.
		myBaseAdapter = new MyBaseAdapter(this, R.layout.list_item, list, MyApplyActivity.this);
		myBaseAdapter.setIConvertView(this);
		mRefreshListView.setAdapter(myBaseAdapter);
		//加载指定组件
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
	}
	/**
	 * 刷新获取用户报名列表
	 */
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// The page is reset and the list emptied before loading, so old rows disappear and page 1
		// is not appended below them.
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		loadDataSource();
		// Reported as finished right after the load starts, not when the rows arrive.
		pullToRefreshLayout.refreshFinish(0);
	}
	/**
	 * 读取更多
	 */
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// The page advances before loading, so the handler appends the next page after the rows
		// already shown.
		pageIndex++;
		loadDataSource();
		pullToRefreshLayout.loadmoreFinish(0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	/**
	 * 适配器方法
	 */
	@Override
	public void ConvertView(int position, View view,final ListItemModel model) {
		// Fills one row from its model: title, unit name, creation time and address.
		TextView mTitleTextView = (TextView) view.findViewById(R.id.mTitleTextView);
		mTitleTextView.setText(model.getTitle());
		
		TextView mPriceTextView = (TextView) view.findViewById(R.id.mPriceTextView);
		mPriceTextView.setText(model.getUnitName());
		
		TextView mTimeTextView = (TextView) view.findViewById(R.id.mTimeTextView);
		mTimeTextView.setText(model.getCreatedt());
		
		TextView mAddressTextView = (TextView) view.findViewById(R.id.mAddressTextView);
		mAddressTextView.setText(model.getAddress());
		
		LinearLayout mListItemLinearLayout = (LinearLayout) view.findViewById(R.id.mListItemLinearLayout);
		// Setting the listener on every bind replaces the one from an earlier use of this row
		// view, so a tap always opens the current model's id.
		mListItemLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", model.getId());
				intent.putExtras(bundle);
				intent.setClass(MyApplyActivity.this, MessageInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		
	}
	
	static class MyHandler extends Handler {// 加static是为了防止内存泄露
		WeakReference<MyApplyActivity> mActivity;

		public MyHandler(MyApplyActivity activity) {
			mActivity = new WeakReference<MyApplyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyApplyActivity activity = mActivity.get();
			// A reply that arrives after the activity has been collected is dropped.
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			// The load's rows are added to the adapter's list here, on the main thread.
			@SuppressWarnings("unchecked")
			ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
			activity.list.addAll(rows);
			activity.myBaseAdapter.notifyDataSetChanged();
			// A non-empty Basic.msg is shown as an error after the rows are added, whether or not
			// any rows came back.
			if (!Basic.msg.equals("")) {
				activity.mPromptMessage.ErrorPrompt(Basic.msg);
			}
			super.handleMessage(msg);
		}
	}
}
