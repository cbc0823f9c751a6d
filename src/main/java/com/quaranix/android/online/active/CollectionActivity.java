/*
 * Shows the user's collected items in a pull-to-refresh list. initView hands list to a
 * MyBaseAdapter, and onCreate then starts the first load. A worker fetches one page and passes it
 * to MyHandler in msg.obj; the handler appends it to that same list and notifies the adapter.
 * ConvertView fills each row, and a tap opens MessageInfoActivity with the item id.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;
import com.quaranix.android.widget.PullToRefreshListView;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

public class CollectionActivity extends Activity implements PullToRefreshRelativeLayout.OnRefreshListener, View.OnClickListener, MyBaseAdapter.IConvertView {

	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshListView mRefreshListView;
	public ImageView mBackImageView;
	private Thread thread;
	/**
	 * The adapter shares the list instance, so the list is changed in place (clear, addAll) rather
	 * than replaced, or the adapter would keep showing the old rows.
	 */
	public MyBaseAdapter myBaseAdapter = null;
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private MyHandler mHandler = new MyHandler(this);
	private int pageSize = 20;
	/**
	 * Stays 1, since nothing here increments it and load-more is off.
	 */
	private int pageIndex = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collection);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		initView();
		// Runs after initView, because the handler calls notifyDataSetChanged on the adapter
		// created there.
		loadDataSource();
	}

	/**
	 * Fetches a page and posts it to the handler, which appends it to list, the same list the
	 * adapter was given, and notifies it. Runs one load at a time while thread is set.
	 */
	private void loadDataSource()
	{
		if(thread == null)
		{
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable(){

				@Override
				public void run() {
					// Starts empty, so on a JSONException the handler appends nothing but still
					// closes the prompt.
					ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
					try
					{
						_list = BasicDataSource.GetUserCollection(pageIndex, pageSize);
					}catch(JSONException e)
					{
						Log.i("mlog", "loadDataSource异常信息:" + e.getMessage());
					}
					// The page goes to the handler as msg.obj of message 0 and is appended there,
					// not on this thread.
					mHandler.obtainMessage(0, _list).sendToTarget();
				}
				
			});
			if(!thread.isAlive())
			{
				thread.start();
			}
		}
	}
	
	private void stopThread()
	{
		if(thread != null)
		{
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}

	private void initView()
	{
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		
		mRefreshListView = (PullToRefreshListView)findViewById(R.id.mRefreshListView);
		mRefreshListView.setLoadMore(false);
		
		// ConvertView below is the callback that fills each row the adapter creates.
		myBaseAdapter = new MyBaseAdapter(this, R.layout.list_item, list, this);
		myBaseAdapter.setIConvertView(this);
		mRefreshListView.setAdapter(myBaseAdapter);
		
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout)findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
	}
	
	static class MyHandler extends Handler
	{
		WeakReference<CollectionActivity> mActivity;
		
		public MyHandler(CollectionActivity activity)
		{
			mActivity = new WeakReference<CollectionActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			CollectionActivity activity = mActivity.get();
			// Returns without touching views once the activity has been collected.
			if(activity == null)
			{
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			// The load's rows are added to the adapter's list here, on the main thread, and the
			// list is redrawn.
			@SuppressWarnings("unchecked")
			ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
			activity.list.addAll(rows);
			activity.myBaseAdapter.notifyDataSetChanged();
			if(!Basic.msg.equals(""))
			{
				activity.mPromptMessage.ErrorPrompt(Basic.msg);
			}
			super.handleMessage(msg);
		}
		
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		pageIndex = 1;
		list.clear();
		// Clearing and notifying before the load makes the old rows vanish at once instead of when
		// the new page arrives.
		myBaseAdapter.notifyDataSetChanged();
		loadDataSource();
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Only ends the gesture; no page is fetched.
		pullToRefreshLayout.loadmoreFinish(0);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.mBackImageView:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
		// Opens MessageInfoActivity with only the id, using startActivity, so no result comes
		// back.
		mListItemLinearLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", model.getId());
				intent.putExtras(bundle);
				intent.setClass(CollectionActivity.this, MessageInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
		});
	}
}
