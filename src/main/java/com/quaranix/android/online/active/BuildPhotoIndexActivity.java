/*
 * Shows photo entries in rows of two and sends taps to a login panel, a create screen or a detail
 * screen. A load runs on a worker thread that appends one page to list and sends message 0 to
 * MyHandler. On the main thread MyHandler closes the loading prompt, clears thread and calls
 * BindData, which rebuilds every row from the whole list. Pull-to-refresh clears list and reloads
 * page 1, while load-more asks for the next page. A result code 4 from BuildActivity reloads
 * my_scroll_view from page 1.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;
import com.quaranix.android.online.photowallfalls.MyScrollView;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildPhotoIndexActivity extends Activity implements PullToRefreshRelativeLayout.OnRefreshListener, View.OnClickListener {
	
	/**
	 * Holds the activity itself, set in onCreate, and is used for inflating rows and creating the
	 * ImageLoader.
	 */
	public Context context;
	
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private LinearLayout mListLinearLayout;
	public ImageView mBackImageView;
	private RelativeLayout mLoginRelativeLayout;
	public TextView mBuildTextView;
	private TextView mCancelLoginTextView, mLoginTextView;
	/**
	 * Non-null while a load is in flight, so loadDataSource starts no second worker until
	 * stopThread clears it from the handler.
	 */
	private Thread thread;
	/**
	 * Keeps the rows of every page loaded so far; the worker appends to it and BindData reads it
	 * on the main thread.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	/**
	 * Built during field initialisation, so it is bound to the looper of the thread that
	 * constructs the activity.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private int pageSize = 20;
	/**
	 * Page numbers start at 1: onRefresh resets this and onLoadMore increments it before the next
	 * fetch.
	 */
	private int pageIndex = 1;
	/**
	 * Created on the first row that BindData fills and then reused for every later image.
	 */
	public ImageLoader mImageLoader = null;
	private MyScrollView my_scroll_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_build_photo_index);
		context = this;
		// Must exist before any load, since loadDataSource and the handler both show and close
		// prompts through it.
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i("mlog", "resultCode:" + resultCode);
		Log.i("mlog", "requestCode:" + requestCode);
		switch (requestCode)
		{
			// Request code 2 is the one used to open BuildActivity; only result code 4 from it
			// triggers the reload.
			case 2:
				if(resultCode == 4)
				{
					// The columns and rows are cleared before the page index is reset, so the
					// reload starts from an empty view instead of adding to the old items.
					my_scroll_view.clearColumns();
					my_scroll_view.list.clear();
					my_scroll_view.pageIndex = 1;
					my_scroll_view._loadDataSource();
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initView()
	{
		my_scroll_view = (MyScrollView)findViewById(R.id.my_scroll_view);
		mListLinearLayout = (LinearLayout)findViewById(R.id.mListLinearLayout);
		
		mBackImageView = (ImageView)findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mLoginRelativeLayout = (RelativeLayout)findViewById(R.id.mLoginRelativeLayout);
		mCancelLoginTextView = (TextView)findViewById(R.id.mCancelLoginTextView);
		mCancelLoginTextView.setOnClickListener(this);
		mLoginTextView = (TextView)findViewById(R.id.mLoginTextView);
		mLoginTextView.setOnClickListener(this);
		mBuildTextView = (TextView)findViewById(R.id.mBuildTextView);
		mBuildTextView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId())
		{
			case R.id.mBuildTextView:
				
				// An empty string from Basic.IsLogin shows the login panel instead of navigating.
				if(Basic.IsLogin(context).equals(""))
				{
					mLoginRelativeLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					// When IsUser is 1 an error prompt is shown and nothing opens; any other value
					// opens BuildActivity with request code 2, which onActivityResult watches.
					if(Basic.IsUser == 1)
					{
						mPromptMessage.ErrorPrompt("请用个人账号登录");
					}
					else
					{
						intent.setClass(this, BuildActivity.class);
						startActivityForResult(intent, 2);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
				break;
			case R.id.mBackImageView:
				finish();
				break;
			case R.id.mCancelLoginTextView:
				mLoginRelativeLayout.setVisibility(View.GONE);
				break;
			case R.id.mLoginTextView:
				// The panel is hidden before LoginActivity opens with request code 0, which
				// onActivityResult sends to its default branch.
				mLoginRelativeLayout.setVisibility(View.GONE);
				intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
		}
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
						
						// A JSONException is only logged, and message 0 is still sent so the
						// loading prompt closes.
						ArrayList<ListItemModel> _list = BasicDataSource.GetPhotosIndex(pageIndex, pageSize);
						
						for(ListItemModel model : _list)
						{
							list.add(model);
						}
						// Compares the total of all rows loaded so far, not this page alone: if
						// page 1 returns 12 rows, 12 < 20 turns load-more off; once 40 rows have
						// built up across pages, the check no longer does.
						if(list.size() < pageSize)
							mRefreshScrollView.setLoadMore(false);
						
					}catch(JSONException e)
					{
						Log.i("mlog", "loadDataSource异常信息:" + e.getMessage());
					}
					// Message 0 reaches the handler's default branch, which calls BindData.
					mHandler.sendEmptyMessage(0);
				}
				
			});
			if(!thread.isAlive())
			{
				thread.start();
			}
		}
	}
	
	
	private void BindData()
	{
		// Every row is rebuilt from the full list, so a refresh or a new page leaves no stale rows
		// behind.
		mListLinearLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		// each row holds two items
		for(int i = 0 ; i < list.size() ; i++)
		{
			// Each inflated view is a single row with two slots: the first is filled from
			// mImageView and mListItemLinearLayout, the second from the ids ending in 1.
			View view = inflater.inflate(R.layout.build_list_item_01, new LinearLayout(context), false);
			
			if(i < list.size())
			{
				final ListItemModel model = list.get(i);
				
				ImageView mImageView = (ImageView)view.findViewById(R.id.mImageView);
				if(mImageLoader == null)
					mImageLoader = new ImageLoader(context);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				mImageView.setLayoutParams(params);
				
				// Only a non-null, non-empty URL is handed to the loader; otherwise the slot keeps
				// the image from the layout.
				if(model.getImgUrl() != null && !model.getImgUrl().equals(""))
				{
					mImageLoader.DisplayImage(model.getImgUrl(), mImageView, false);
				}
				
				LinearLayout mListItemLinearLayout = (LinearLayout)view.findViewById(R.id.mListItemLinearLayout);
				
				// A tap hands the id, the address as "photos", the true name, the formatted
				// created time, the class picture and the remark to BuildMessageActivity, using
				// request code 1.
				mListItemLinearLayout.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("id", model.getId());
						bundle.putString("photos", model.getAddress());
						bundle.putString("name", model.getTrueName());
						bundle.putString("time", AndroidCommonHelper.subStringDateTimeToT(model.getCreatedt()));
						bundle.putString("pic", model.getClassPic());
						bundle.putString("remark", model.getRemark());
						intent.putExtras(bundle);
						intent.setClass(BuildPhotoIndexActivity.this, BuildMessageActivity.class);
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					
				});
				
				// This increment plus the loop's own moves two items per row: with 5 items the
				// rows take (0,1), (2,3) and (4), and the last row's second slot stays empty.
				i++;
			}
			if(i < list.size())
			{
				final ListItemModel model = list.get(i);
				
				ImageView mImageView = (ImageView)view.findViewById(R.id.mImageView1);
				if(mImageLoader == null)
					mImageLoader = new ImageLoader(context);
				
				if(model.getImgUrl() != null && !model.getImgUrl().equals(""))
				{
					mImageLoader.DisplayImage(model.getImgUrl(), mImageView, false);
				}
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				
				mImageView.setLayoutParams(params);
				
				LinearLayout mListItemLinearLayout = (LinearLayout)view.findViewById(R.id.mListItemLinearLayout1);
				
				mListItemLinearLayout.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("id", model.getId());
						bundle.putString("photos", model.getAddress());
						bundle.putString("name", model.getTrueName());
						bundle.putString("time", AndroidCommonHelper.subStringDateTimeToT(model.getCreatedt()));
						bundle.putString("pic", model.getClassPic());
						bundle.putString("remark", model.getRemark());
						intent.putExtras(bundle);
						intent.setClass(BuildPhotoIndexActivity.this, BuildMessageActivity.class);
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					
				});
			}
			
			// The row is added even when its second slot was left unfilled.
			mListLinearLayout.addView(view);
		}
	}
	
	private void stopThread()
	{
		if(thread != null)
		{
			// Removes pending posts of this Runnable and drops the reference so the next load can
			// start; the running worker is not interrupted and still sends its message.
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}

	static class MyHandler extends Handler
	{
		/**
		 * A weak reference, so queued messages do not keep a destroyed activity in memory.
		 */
		WeakReference<BuildPhotoIndexActivity> mActivity;
		
		public MyHandler(BuildPhotoIndexActivity activity)
		{
			mActivity = new WeakReference<BuildPhotoIndexActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BuildPhotoIndexActivity activity = mActivity.get();
			// The loading prompt is closed and the thread cleared before the switch, so every
			// message does both.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			switch(msg.what)
			{
				case 1:
					// For what 1, msg.obj must be JSON text with a "msg" field; if parsing fails,
					// the stack trace is only printed.
					String result = msg.obj.toString();
					try
					{
						JSONObject jsonObject = new JSONObject(result);
						activity.mPromptMessage.LoadingPrompt(true, jsonObject.getString("msg"));
					}catch(JSONException e)
					{
						e.printStackTrace();
					}
					break;
				default:
					// After binding, any non-empty text in the static Basic.msg is shown as an
					// error prompt.
					activity.BindData();
					if(!Basic.msg.equals(""))
					{
						activity.mPromptMessage.ErrorPrompt(Basic.msg);
					}
					break;
			}
			super.handleMessage(msg);
		}
		
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		pageIndex = 1;
		list.clear();
		loadDataSource();
		// Ends the refresh gesture at once, before the worker has finished the load.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		pageIndex++;
		loadDataSource();
		// The gesture is finished straight away, and the new page shows when the handler rebinds.
		pullToRefreshLayout.loadmoreFinish(0);
	}
	
}
