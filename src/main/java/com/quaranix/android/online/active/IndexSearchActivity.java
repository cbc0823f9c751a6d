/*
 * Shows a paged, filterable job search list: the user picks sex, category and area from option
 * rows, and each pick clears the results and reloads page 1. Loads run on one background thread at
 * a time, and each posts its rows to MyHandler on the main thread. The handler closes the loading
 * prompt, clears the thread field, and appends (message 0) or replaces (message 1) the adapter's
 * list. The first load also fetches the category and area options, and the handler builds the
 * option rows once, guarded by flg. Pull-to-refresh restarts at page 1, load-more advances
 * pageIndex, and an "action.refresh" broadcast clears the area filter and reloads.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.quaranix.android.widget.PullToRefreshRelativeLayout.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 职位信息搜索
 */
public class IndexSearchActivity extends Activity implements
		OnRefreshListener, OnClickListener, IConvertView {
	
	/** 标题 **/
	private TextView mTitleTextView;// 标题
	
	/** 返回 **/
	public ImageView mBackImageView;// 返回
	public Context context;// 上下文
	private Button mButton;// 确定
	/**
	 * Overlay panel holding the three option rows; the tab clicks show it, and picking an option
	 * or pressing the confirm button hides it.
	 */
	private RelativeLayout mSearchQueryRelativeLayout;
	
	/**
	 * Tabs: clicking one opens the panel with its option row and highlights it grey.
	 */
	private LinearLayout mSexLinearLayout;//搜索项
	private LinearLayout mTypeLinearLayout;//搜索项
	private LinearLayout mAreaLinearLayout;//搜索项
	
	/**
	 * Containers the Bind*Xml methods fill with one inflated view per option.
	 */
	private LinearLayout mSexItemLinearLayout;//搜索项
	private LinearLayout mTypeItemLinearLayout;//搜索项
	private LinearLayout mAreaItemLinearLayout;//搜索项
	
	/**
	 * Tab labels, set to the chosen option's text.
	 */
	private TextView mSexTextView;//搜索项
	private TextView mTypeTextView;//搜索项
	private TextView mAreaTextView;//搜索项
	
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshListView mRefreshListView;
	public MyBaseAdapter myBaseAdapter = null;
	/**
	 * The one list instance the adapter shows; the handler appends to it and the filter handlers
	 * clear it.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Non-null while a load is running. This is the guard both load methods check, and stopThread
	 * clears it when the result message arrives.
	 */
	private Thread thread;
	public ImageLoader mImageLoader=null;
	
	private PromptMessage mPromptMessage;
	
	
	/**
	 * Rows asked for per page; the loaders compare against a literal 20 to detect the last page.
	 */
	private int pageSize=20;
	private int pageIndex=1;
	
	/**
	 * Filter values passed to SearchJobInfo. ClassId and ISVIP start from the launching intent's
	 * extras, and the option clicks overwrite AreaId, ClassId and Sex.
	 */
	private  String AreaId="";//地区
	private  String ClassId="";//分类
	private  String Sex="";//性别
	private  String ISVIP="";//是否VIP
	
	/**
	 * True until the first message-0 result arrives. Until then loads also fetch the option lists,
	 * and that result builds the option rows.
	 */
	private boolean flg=true;
	/** A new search was asked for while a load ran: that load's rows are dropped and it runs next. */
	private boolean reload=false;
	
	/**
	 * Option lists written by the load thread and read by the Bind*Xml methods only after the
	 * handler receives that thread's message.
	 */
	private ArrayList<ListItemModel> typeList=new ArrayList<ListItemModel>();
	private ArrayList<ListItemModel> areaList=new ArrayList<ListItemModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_index_search);
		this.context = this;
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		// 注册action监听器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refresh");
		// The receiver is registered before the first load, so a refresh broadcast can arrive
		// while it runs. loadDataSourceForArea then does nothing.
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		// initView must run first: loadDataSource touches the tab layouts and the list view it
		// looks up.
		initView();
		loadDataSource();
	}
	
	
	/**
	 * Starts a background page load and posts message 0 with its rows when it finishes. Only one
	 * load runs at a time: while thread is non-null a new request is kept in reload, and the
	 * handler drops the running load's rows and starts it.
	 */
	private void loadDataSource() {
		// 0xffffff has a zero alpha byte, so this makes the tab backgrounds transparent and
		// removes the grey highlight.
		mSexLinearLayout.setBackgroundColor(0xffffff);
		mTypeLinearLayout.setBackgroundColor(0xffffff);
		mAreaLinearLayout.setBackgroundColor(0xffffff);
		if (thread == null) {
			mRefreshListView.setLoadMore(true);
			mPromptMessage.LoadingPrompt(false, context.getString(R.string.loading_01));// 显示进度条
			// While a load runs, the page index and filters are read from the fields when the
			// thread reaches the query, not copied at this point.
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<ListItemModel> _list=new ArrayList<ListItemModel>();
					try {
						// Only the first load fetches the category options and the area options
						// for Basic.AreaID.
						if (flg)
						{
							typeList = BasicDataSource.GetJobType("");
							areaList = BasicDataSource.GetAreaList(Basic.AreaID);
						}
						// The handler appends these rows to the list the adapter shows. Callers
						// that start a new search clear the list and set pageIndex back to 1
						// before calling this.
						_list= BasicDataSource.SearchJobInfo(pageIndex,pageSize,Basic.AreaID,AreaId, ClassId, Sex, ISVIP, "","");
						// A page shorter than 20 rows is treated as the last one. For example, 15
						// rows turns load-more off until the next load turns it back on.
						if(_list.size()<20)
						{
							mRefreshListView.setLoadMore(false);
						}
					} catch (JSONException e) {
						Log.i("mlog", "loadDataSource异常信息:" + e.getMessage());
					}
					// Posted even after a JSONException (with an empty list), so the prompt still
					// closes and the thread field is still cleared.
					mHandler.obtainMessage(0, _list).sendToTarget();
				}
			});
			// A freshly created thread is never alive, so this always starts it.
			if (!thread.isAlive())
				thread.start();
		} else {
			reload=true;
		}
	}
	/**
	 * Used by the refresh broadcast. It reloads the area options and posts message 1 with the
	 * rows that replace the result list, so only the area row is rebuilt. It shares the same
	 * thread guard as loadDataSource.
	 */
	private void loadDataSourceForArea() {
		// When a load is already running this returns without setting reload, so the request is
		// lost.
		if (thread == null) {
			mRefreshListView.setLoadMore(true);
			mPromptMessage.LoadingPrompt(false, context.getString(R.string.loading_01));// 显示进度条
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<ListItemModel> _list=new ArrayList<ListItemModel>();
					try {
						_list= BasicDataSource.SearchJobInfo(pageIndex,pageSize,Basic.AreaID,AreaId, ClassId, Sex, ISVIP, "","");
						if(_list.size()<20)
						{
							mRefreshListView.setLoadMore(false);
						}
						areaList.clear();
						// The area options are always refetched here, because the handler rebuilds
						// the area row from them for message 1.
						areaList = BasicDataSource.GetAreaList(Basic.AreaID);
					} catch (JSONException e) {
						Log.i("mlog", "loadDataSource异常信息:" + e.getMessage());
					}
					mHandler.obtainMessage(1, _list).sendToTarget();
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}
	/**
	 * Builds the category row, one view per typeList entry. It does not remove old views, so it
	 * relies on being called only once, under flg.
	 */
	private void BindTypeXml()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		int index=0;
		for (final ListItemModel model :typeList) {
			View view = inflater.inflate(R.layout.search_type,new LinearLayout(context), false);
			
			final LinearLayout mSearchItemLinearLayout = (LinearLayout) view.findViewById(R.id.mSearchItemLinearLayout);
			// The first option starts highlighted as the shown selection.
			if(index==0)
			{
				mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
			}
			index++;
			final TextView mTextView=(TextView)view.findViewById(R.id.mTextView);
			mTextView.setText(model.getTitle());
			mTextView.setTag(model.getId());
			mTextView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// Clicking an option resets every LinearLayout child of the row to white, then
					// highlights this option's item layout.
					for(int i=0; i<mTypeItemLinearLayout.getChildCount();i++){
					    View childView = mTypeItemLinearLayout.getChildAt(i);
					    if(childView instanceof LinearLayout){
			                childView.setBackgroundColor(Color.rgb(255, 255, 255));
					    }
					}
	                mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
					mTypeTextView.setText(model.getTitle());
					// The new category becomes the filter, and the results restart from page 1
					// with an empty list.
					ClassId=model.getId();
					mSearchQueryRelativeLayout.setVisibility(View.GONE);
					
					list.clear();
					myBaseAdapter.notifyDataSetChanged();
					pageIndex = 1;
					
					loadDataSource();
				}
			});
			mTypeItemLinearLayout.addView(view);
		}
	}
	
	/**
	 * Builds the area row. It clears the row first because a refresh broadcast rebuilds it with
	 * fresh areaList data.
	 */
	private void BindAreaXml()
	{
		mAreaItemLinearLayout.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		int index=0;
		for (final ListItemModel model :areaList) {
			View view = inflater.inflate(R.layout.search_type, new LinearLayout(context),false);
			final TextView mTextView=(TextView)view.findViewById(R.id.mTextView);
			final LinearLayout mSearchItemLinearLayout = (LinearLayout) view.findViewById(R.id.mSearchItemLinearLayout);
			if(index==0)
			{
				mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
			}
			index++;
			mTextView.setText(model.getName());
			mTextView.setTag(model.getId());
			mTextView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					for(int i=0; i<mAreaItemLinearLayout.getChildCount();i++){
					    View childView = mAreaItemLinearLayout.getChildAt(i);
					    Log.i("mlog","instanceof:"+i);
					    if(childView instanceof LinearLayout){
					      	childView.setBackgroundColor(Color.rgb(255, 255, 255));
					    }
					  }
	                mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
					mAreaTextView.setText(model.getName());
					// Picking an area sets AreaId and restarts the search at page 1.
					AreaId=model.getId();
					mSearchQueryRelativeLayout.setVisibility(View.GONE);
					list.clear();
					myBaseAdapter.notifyDataSetChanged();
					pageIndex = 1;
					loadDataSource();
				}
			});
			mAreaItemLinearLayout.addView(view);
		}
	}
	
	/**
	 * Builds the sex row from three fixed options. The first has an empty id, and the others have
	 * ids "1" and "2"; the chosen id goes into Sex.
	 */
	private void BindSexXml()
	{
		ArrayList<ListItemModel> sexList = new ArrayList<ListItemModel>();
		ListItemModel allmodel=new ListItemModel();
		allmodel.setId("");
		allmodel.setName("男女不限");
		sexList.add(allmodel);
		ListItemModel boymodel=new ListItemModel();
		boymodel.setId("1");
		boymodel.setName("男");
		sexList.add(boymodel);
		ListItemModel girlmodel=new ListItemModel();
		girlmodel.setId("2");
		girlmodel.setName("女");
		sexList.add(girlmodel);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		int index=0;
		for (final ListItemModel model :sexList) {
			View view = inflater.inflate(R.layout.search_type,new LinearLayout(context), false);
			final TextView mTextView=(TextView)view.findViewById(R.id.mTextView);
			final LinearLayout mSearchItemLinearLayout = (LinearLayout) view.findViewById(R.id.mSearchItemLinearLayout);
			if(index==0)
			{
				mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
			}
			index++;
			mTextView.setText(model.getName());
			mTextView.setTag(model.getId());
			mTextView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					for(int i=0; i<mSexItemLinearLayout.getChildCount();i++){
					    View childView = mSexItemLinearLayout.getChildAt(i);
					    Log.i("mlog","instanceof:"+i);
					    if(childView instanceof LinearLayout){
					        childView.setBackgroundColor(Color.rgb(255, 255, 255));
					    }
					}
	                mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
					mSexTextView.setText(model.getName());
					Sex=model.getId();
					mSearchQueryRelativeLayout.setVisibility(View.GONE);
					
					list.clear();
					myBaseAdapter.notifyDataSetChanged();
					pageIndex = 1;
					
					loadDataSource();
				}
			});
			
			mSexItemLinearLayout.addView(view);
		}
	}
	
	/**
	 * Clears the running-load marker so the next loadDataSource call can start a thread.
	 */
	private void stopThread() {
		if (thread != null) {
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the thread field first keeps a late result from being treated as still running.
		stopThread();
		super.onDestroy();
		// 注销Receiver
		unregisterReceiver(mRefreshBroadcastReceiver);
	}

	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.mTitleTextView);
		Intent intent = getIntent();
		// ClassId and ISVIP take the extras as given, so an extra that is absent leaves them null.
		if (intent != null) {
			mTitleTextView.setText(intent.getStringExtra("title"));
			ClassId = intent.getStringExtra("ClassId");
			ISVIP = intent.getStringExtra("ISVIP");
		}
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		
		mSexLinearLayout = (LinearLayout) findViewById(R.id.mSexLinearLayout);
		mSexLinearLayout.setOnClickListener(this);
		mTypeLinearLayout = (LinearLayout) findViewById(R.id.mTypeLinearLayout);
		mTypeLinearLayout.setOnClickListener(this);
		mAreaLinearLayout = (LinearLayout) findViewById(R.id.mAreaLinearLayout);
		mAreaLinearLayout.setOnClickListener(this);
		mButton = (Button) findViewById(R.id.mSearchButton);
		mButton.setOnClickListener(this);
		
		mSexTextView = (TextView) findViewById(R.id.mSexTextView);//分类项
		mTypeTextView = (TextView) findViewById(R.id.mTypeTextView);//分类项
		mAreaTextView = (TextView) findViewById(R.id.mAreaTextView);//分类项
		
		mSexItemLinearLayout = (LinearLayout) findViewById(R.id.mSexItemLinearLayout);//搜索项
		mTypeItemLinearLayout = (LinearLayout) findViewById(R.id.mTypeItemLinearLayout);//搜索项
		mAreaItemLinearLayout = (LinearLayout) findViewById(R.id.mAreaItemLinearLayout);//搜索项
		mSearchQueryRelativeLayout=(RelativeLayout)findViewById(R.id.mSearchQueryRelativeLayout);
		
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mRefreshListView);
		// The adapter wraps the same list object that the handler fills. It must stay that
		// instance, which is why the code clears it rather than reassigning it.
		myBaseAdapter = new MyBaseAdapter(this, R.layout.list_item, list,this);
		myBaseAdapter.setIConvertView(this);
		mRefreshListView.setAdapter(myBaseAdapter);
		
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Starts over at page 1. If a load is still running, loadDataSource sets reload, and the
		// running load's rows are dropped.
		pageIndex=1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		loadDataSource();
		// Ends the pull gesture at once; the rows arrive later through the handler.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Requests the next page, which is appended to the list. While a load is still running the
		// request is dropped and pageIndex stays.
		if (thread == null) {
			pageIndex++;
			loadDataSource();
		}
		pullToRefreshLayout.loadmoreFinish(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:// 返回
			finish();
			break;
		case R.id.mSexLinearLayout:
			mSearchQueryRelativeLayout.setVisibility(View.VISIBLE);
			mSexItemLinearLayout.setVisibility(View.VISIBLE);
			mTypeItemLinearLayout.setVisibility(View.GONE);
			mAreaItemLinearLayout.setVisibility(View.GONE);
			mSexLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
			// Only the tapped tab turns grey; the other two go transparent, as in loadDataSource.
			mTypeLinearLayout.setBackgroundColor(0xffffff);
			mAreaLinearLayout.setBackgroundColor(0xffffff);
			break;
		case R.id.mTypeLinearLayout:
			mSearchQueryRelativeLayout.setVisibility(View.VISIBLE);
			mSexItemLinearLayout.setVisibility(View.GONE);
			mTypeItemLinearLayout.setVisibility(View.VISIBLE);
			mAreaItemLinearLayout.setVisibility(View.GONE);
			mSexLinearLayout.setBackgroundColor(0xffffff);
			mTypeLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
			mAreaLinearLayout.setBackgroundColor(0xffffff);
			break;
		case R.id.mAreaLinearLayout:
			mSearchQueryRelativeLayout.setVisibility(View.VISIBLE);
			mSexItemLinearLayout.setVisibility(View.GONE);
			mTypeItemLinearLayout.setVisibility(View.GONE);
			mAreaItemLinearLayout.setVisibility(View.VISIBLE);
			mSexLinearLayout.setBackgroundColor(0xffffff);
			mTypeLinearLayout.setBackgroundColor(0xffffff);
			mAreaLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
			break;
		case R.id.mSearchButton://确定
			// Only hides the panel; the filters already took effect when an option was clicked.
			mSearchQueryRelativeLayout.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep a finished
	 * activity alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<IndexSearchActivity> mActivity;

		public MyHandler(IndexSearchActivity activity) {
			mActivity = new WeakReference<IndexSearchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final IndexSearchActivity activity = mActivity.get();
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// This must come before the reload call below; otherwise loadDataSource would see a
			// running thread and only set reload again.
			activity.stopThread();
			// The load's rows are added to the adapter's list here, on the main thread. A load that a
			// new search overtook (reload) adds none, and the new search starts after the switch.
			@SuppressWarnings("unchecked")
			ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
			boolean reload = activity.reload;
			if (reload) {
				rows.clear();
			}
			switch (msg.what) {
			// Message 0 adds a page to the list that is already shown. Message 1 replaces the
			// whole list, and a dropped load leaves the list empty.
			case 0:
				activity.list.addAll(rows);
				activity.myBaseAdapter.notifyDataSetChanged();
				// The first result builds the option rows from the lists fetched on that load;
				// later results skip this.
				if(activity.flg)
				{
					//标志位取消
					activity.flg=false;
					activity.BindTypeXml();
					activity.BindAreaXml();
					activity.BindSexXml();
				}
				
				// A non-empty Basic.msg is shown as an error after each result.
				if (!Basic.msg.equals("")) {
					activity.mPromptMessage.ErrorPrompt(Basic.msg);
				}
				break;
			case 1:
				activity.list.clear();
				activity.list.addAll(rows);
				activity.myBaseAdapter.notifyDataSetChanged();
				// Only the area row is rebuilt, because loadDataSourceForArea refetches only the
				// area options.
				activity.BindAreaXml();
				if (!Basic.msg.equals("")) {
					activity.mPromptMessage.ErrorPrompt(Basic.msg);
				}
				break;
			}
			if (reload) {
				activity.reload = false;
				activity.loadDataSource();
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void ConvertView(int position, View view, final ListItemModel model) {
		TextView mTitleTextView = (TextView) view.findViewById(R.id.mTitleTextView);// 头衔
		mTitleTextView.setText(model.getTitle());

		TextView mPriceTextView = (TextView) view.findViewById(R.id.mPriceTextView);// 单位名称
		mPriceTextView.setText(model.getUnitName());
		TextView mTimeTextView = (TextView) view.findViewById(R.id.mTimeTextView);// 时间
		mTimeTextView.setText(model.getCreatedt());
		TextView mAddressTextView = (TextView) view.findViewById(R.id.mAddressTextView);// 地址
		mAddressTextView.setText(model.getAddress());
		
		LinearLayout mListItemLinearLayout = (LinearLayout) view.findViewById(R.id.mListItemLinearLayout);// 整行
		mListItemLinearLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", model.getId());
				intent.putExtras(bundle);
				intent.setClass(IndexSearchActivity.this,MessageInfoActivity.class);
				startActivity(intent);
				// Plays the slide-in animation for the detail screen instead of the default
				// transition.
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	}
	
	// 注册普通Broadcast
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("mlog","intent.getAction():"+intent.getAction());
			// The refresh action clears the area filter and reloads page 1 of the results and the
			// area options.
			if (intent.getAction().equals("action.refresh")) {
				AreaId="";
				pageIndex=1;
				loadDataSourceForArea();
			}
		}
	};

}
