/*
 * Lets the user pick one school from a list and hands the choice back to the screen that opened
 * it. The current id and name come from the intent extras, and initView starts the first load on a
 * worker thread. MyHandler then binds one row per school and shows the check mark on the row whose
 * id matches. Tapping a row moves the mark there and updates id and name, and the save button
 * returns both with result code 5.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChooseSchoolActivity extends Activity implements PullToRefreshRelativeLayout.OnRefreshListener, View.OnClickListener {

	private Context context;
	private PromptMessage mPromptMessage;
	private ImageView mBackImageView, mSaveImageView;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout mSchoolLinearLayout;
	private Thread thread;
	private MyHandler mHandler = new MyHandler(this);
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	/**
	 * These hold the current selection: set from the extras, changed by row taps, and returned on
	 * save.
	 */
	private String id = "";
	private String name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_choose_school);
		context = this;
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		
		// Extras are optional; without them the selection stays as the empty strings above.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null)
		{
			id = bundle.getString("id");
			name = bundle.getString("name");
		}
		
		initView();
	}
	
	private void initView()
	{
		mSaveImageView = (ImageView)findViewById(R.id.mSaveImageView);
		mSaveImageView.setOnClickListener(this);
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		
		mSchoolLinearLayout = (LinearLayout)findViewById(R.id.mSchoolLinearLayout);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout)findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.mRefreshScrollView);
		// Load-more is turned off because the whole list arrives in one request.
		mRefreshScrollView.setLoadMore(false);
		
		loadDataSource();
	}
	
	private void loadDataSource()
	{
		if(thread == null)
		{
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable(){

				@Override
				public void run() {
					try
					{
						list.clear();
						// The returned list replaces the field. If the call throws, the field
						// stays cleared, the handler sees size 0 and it shows the no-data prompt.
						list = BasicDataSource.GetSchoolByCId("1001");
						
					}catch(Exception e)
					{
						Log.i("mlog", "loadDataSource异常信息：" + e.getMessage());
					}
					// Message 0 matches the handler's only case.
					mHandler.sendEmptyMessage(0);
				}
				
			});
			if(!thread.isAlive())
			{
				thread.start();
			}
		}
	}
	
	private void BindViewData()
	{
		mSchoolLinearLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		for(final ListItemModel model : list)
		{
			View view = inflater.inflate(R.layout.index_list_item, new LinearLayout(context), false);
			
			TextView mNoticeTitleTextView = (TextView)view.findViewById(R.id.mNoticeTitleTextView);
			mNoticeTitleTextView.setText(model.getName());
			
			final ImageView mOutboxImageView = (ImageView)view.findViewById(R.id.mOutboxImageView);
			
			// Only the row matching the current id shows its mark when the rows are bound.
			if(id.equals(model.getId()))
				mOutboxImageView.setVisibility(View.VISIBLE);
			
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v) {
					// hide every check mark, then show the one of the tapped school
					int count = mSchoolLinearLayout.getChildCount();
					for(int i = 0 ; i < count ; i++)
					{
						// Rows without a mark view are only logged and left as they are.
						View myView = mSchoolLinearLayout.getChildAt(i);
						ImageView mOutboxImageView = (ImageView)myView.findViewById(R.id.mOutboxImageView);
						if(mOutboxImageView != null)
						{
							Log.i("mlog", "找到");
							mOutboxImageView.setVisibility(View.GONE);
						}
						else
							Log.i("mlog", "未找到");
					}
					id = model.getId();
					name = model.getName();
					// This is the mark captured for the tapped row when it was bound, not the loop
					// variable of the same name.
					mOutboxImageView.setVisibility(View.VISIBLE);
				}
				
			});
			
			mSchoolLinearLayout.addView(view);
		}
	}
	
	private void stopThread()
	{
		if(thread != null)
		{
			// Only drops the reference so that a later refresh can start a new load.
			thread = null;
		}
	}

	@Override
	public void onDestroy() {
		stopThread();
		super.onDestroy();
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Has no effect while a load is still running, because thread is still set.
		loadDataSource();
		
		pullToRefreshLayout.refreshFinish(0);
	}

	/**
	 * Does nothing, since initView turns load-more off.
	 */
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.mBackImageView:
				finish();
				break;
			case R.id.mSaveImageView:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("name", name);
				intent.putExtras(bundle);
				// Result code 5 carries the selected id and name back to the caller in the extras.
				setResult(5, intent);
				finish();
				break;
		}
	}

	static class MyHandler extends Handler
	{
		WeakReference<ChooseSchoolActivity> mActivity;
		
		public MyHandler(ChooseSchoolActivity activity)
		{
			mActivity = new WeakReference<ChooseSchoolActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ChooseSchoolActivity activity = mActivity.get();
			activity.stopThread();
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			switch(msg.what)
			{
				case 0:
					if(!Basic.msg.equals(""))
					{
						// A non-empty Basic.msg shows the user_21 string resource rather than the
						// message text, and the check of list size still follows.
						activity.mPromptMessage.ErrorPrompt(activity.getString(R.string.user_21));
					}
					if(activity.list.size() > 0)
					{
						activity.BindViewData();
					}
					else
						activity.mPromptMessage.ErrorPrompt("没有查询到更多的数据");
					break;
			}
			super.handleMessage(msg);
		}
		
	}
	
}
