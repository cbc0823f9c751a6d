/*
 * Shows job listings near the device in a pull-to-refresh list, narrowed by sex, job type and area
 * choices. onCreate builds the views and starts Baidu location, and the first nonzero fix sets
 * latitude and longitude and calls loadDataSource. loadDataSource fetches one page on a worker
 * thread and posts it to MyHandler. MyHandler appends the page to list, which the adapter shares,
 * builds the three choice panels after the first result, and reruns a search that was asked for
 * during the fetch. Choice taps, pull-to-refresh and load more each reset or advance pageIndex and
 * then go back through loadDataSource.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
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

/**
 * Serves as its own pull listener, as the click listener for the back button, headers and search
 * button, and as MyBaseAdapter's row binder through ConvertView.
 */
public class NearbyActivity extends Activity implements PullToRefreshRelativeLayout.OnRefreshListener, View.OnClickListener, MyBaseAdapter.IConvertView {
	//附近信息
	public Context context;
	/**
	 * Header bars that open their choice panels in onClick; the open one is painted gray
	 * 218,218,218, and loadDataSource resets all three.
	 */
	private LinearLayout mSexLinearLayout; //性别
	private LinearLayout mTypeLinearLayout; //类型
	private LinearLayout mAreaLinearLayout; //区域
	/**
	 * Panels holding one inflated search_type row per choice, filled by the Bind methods once the
	 * first result arrives; onClick shows at most one of them.
	 */
	private LinearLayout mSexItemLinearLayout; //性别
	private LinearLayout mTypeItemLinearLayout; //类型
	private LinearLayout mAreaItemLinearLayout; //区域
	/**
	 * Overlay holding the three panels; any choice tap or the search button hides it.
	 */
	private RelativeLayout mSearchQueryRelativeLayout;
	private Button mButton; //搜索
	/**
	 * Header labels showing the last chosen item's name or title.
	 */
	private TextView mSexTextView; //性别
	private TextView mTypeTextView; //类型
	private TextView mAreaTextView; //区域
	
	public ImageView mBackImageView;		
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshListView mRefreshListView;
	/**
	 * Given list itself, so additions and clears appear after notifyDataSetChanged; rows are
	 * filled through ConvertView.
	 */
	public MyBaseAdapter myBaseAdapter=null;
	/**
	 * Changed by MyHandler, onRefresh and the choice taps, all UI callbacks, never by the worker.
	 */
	private ArrayList<ListItemModel> list =new ArrayList<ListItemModel>();
	/**
	 * Built during construction with no Looper argument, so it delivers on the thread creating the
	 * activity, normally the main thread.
	 */
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Also checked by onLoadMore.
	 */
	private Thread thread;
	private PromptMessage mPromptMessage; //提示信息
	public ImageLoader mImageLoader = null;	
	private int pageSize = 10; //每页显示条数
	/**
	 * Starts at 1; refresh and every choice tap put it back to 1, load more adds 1.
	 */
	private int pageIndex = 1; //当前页碼
	/**
	 * Start empty, matching the sex panel's first entry whose id is ""; a choice tap overwrites
	 * one of them before a page-1 search.
	 */
	private String AreaId = ""; //当前区域Id
	private String ClassId = ""; //当前类型Id
	private String Sex = ""; //性别
	/**
	 * The worker fetches typeList and areaList only while this is true; MyHandler clears it on the
	 * first result and builds the panels at that moment.
	 */
	private boolean flg = true; //判断是否加载过数组
	/** A new search was asked for while a fetch ran: that fetch's rows are dropped and it runs next. */
	private boolean reload = false;
	/**
	 * Replaced by the worker on the first fetch and read later by the Bind methods on the main
	 * thread; each stays the initial empty list if the call that fills it throws.
	 */
	private ArrayList<ListItemModel> typeList = new ArrayList<ListItemModel>();
	private ArrayList<ListItemModel> areaList = new ArrayList<ListItemModel>();
	/**
	 * Stopped once a usable fix arrives and again in onDestroy.
	 */
	public LocationClient locationClient;  //百度地图获取经纬度
	/**
	 * Stay 0 until a nonzero fix arrives; sent to the search as strings.
	 */
	double latitude = 0.000000; //维度 
	double longitude = 0.000000;//经度
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);		 
		setContentView(R.layout.activity_nearby);
		context = this;
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		// Stays up until MyHandler closes it on the first result, so it covers both locating and
		// the first page.
		mPromptMessage.LoadingPrompt(false,"获取位置信息");
		// initView must come first: the location listener's loadDataSource and later MyHandler use
		// the views and the adapter it sets up.
		initView();
		getLocation();
	}		
	//获取定位信息
	private void getLocation(){
		  //定义百度地图对象
		  locationClient= new LocationClient(context);
		  //定义百度地图设置
		  LocationClientOption option = new LocationClientOption();
		  option.setOpenGps(true); //开启GPS
		  option.setCoorType("bd09ll"); //设置定位结果类型为bd09ll
		  option.setPriority(2); //设置定位优先级为高速度
		  option.setProdName("OnLine");
		  // A 500 ms span makes the client keep reporting fixes until stop() is called in the
		  // listener or in onDestroy.
		  option.setScanSpan(500); //设置定位频率，单位ms
		  locationClient.setLocOption(option);
		  Log.i("mlog", "百度获取经纬度开始");
		  locationClient.registerLocationListener(new BDLocationListener(){// 监听函数，有新位置的时候，格式化成字符串，输出到日志中 
	            public void onReceiveLocation(BDLocation location) { 
	            	if (location == null) {
	            		Log.i("mlog", "百度获取经纬度失败");
	            		return;
	            	}
	                // The buffer is built only for the log line.
	                StringBuffer sb = new StringBuffer(256); 
	                sb.append("\nLatitude : "); //纬度  	                                     
	                sb.append(location.getLatitude()); //纬度  
	                sb.append("\nLongitude : ");  
	                sb.append(location.getLongitude()); //经度 
	                Log.i("mlog", "sb:"+sb.toString());
	                // Only a nonzero raw fix is used: its fixed offsets are subtracted to give the
	                // search position (e.g. a latitude of 31.230000 becomes 31.226720), the search
	                // starts and further location updates stop; a zero fix asks for another one
	                // instead of searching with a 0,0 position.
	                if(location.getLatitude() != 0.000000 && location.getLongitude() != 0.000000){
	                	latitude = location.getLatitude() - 0.003280; //纬度，减去固定偏移量
	                	longitude = location.getLongitude() - 0.011850; //经度，减去固定偏移量
	                	loadDataSource(); //加载数据源
	                	locationClient.stop();
	                }else{
	                	locationClient.requestLocation(); //获取经度，纬度
	                }	                
		      }  
		  });
		  locationClient.start();
	}	
	//加载数据源
	private void loadDataSource() {		
		mSexLinearLayout.setBackgroundColor(0xFFFFFF);
		mTypeLinearLayout.setBackgroundColor(0xFFFFFF);
		mAreaLinearLayout.setBackgroundColor(0xFFFFFF);
		// Only one load runs at a time: while a fetch is in flight, the thread field is non-null
		// and further calls (refresh, filter taps) are kept in reload. The field is cleared only by
		// stopThread() once the handler sees the result message, which then drops that fetch's
		// rows and starts the new one.
		if (thread == null) {
			// The worker reads pageIndex and the filter fields when it runs, so it uses whatever
			// values the caller set just before loadDataSource.
			thread = new Thread(new Runnable() {
				public void run() {
					ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
					try {
						if (flg) {
							typeList = BasicDataSource.GetJobType(""); //加载职位类型数据源
							areaList = BasicDataSource.GetAreaList(Basic.AreaID); //区域信息
						}
						// Paging depends on pageIndex, which callers set before this runs: 1 after
						// a refresh or filter change, incremented by load more. The handler appends
						// each page to list, so callers must clear it first when starting over.
						_list = BasicDataSource.SearchJobInfoNear(pageIndex,pageSize,Basic.AreaID,AreaId,ClassId,Sex,"0",String.valueOf(latitude),String.valueOf(longitude));
					} catch (JSONException e) {
						Log.i("mlog","loadDataSource异常信息:"+e.getMessage());
					}			
					// A JSONException still reaches this line with the empty list, so the handler
					// still closes the prompt and clears the thread field.
					mHandler.obtainMessage(0, _list).sendToTarget(); 
				}
			});
			if(!thread.isAlive())thread.start();
		}else{
			reload = true;
		}
		
	}
	//职位类型
	private void BindTypeXml(){
		LayoutInflater inflater = LayoutInflater.from(context);
		int index = 0;
		for(final ListItemModel model : typeList){
			View view = inflater.inflate(R.layout.search_type,new LinearLayout(context),false);
			final LinearLayout mSearchItemLinearLayout = (LinearLayout) view.findViewById(R.id.mSearchItemLinearLayout);
			if(index == 0) mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218,218,218));		
			index ++;
			TextView mTextView = (TextView) view.findViewById(R.id.mTextView);
			mTextView.setText(model.getTitle());
			mTextView.setTag(model.getId());
			mTextView.setOnClickListener(new View.OnClickListener(){			
				public void onClick(View v) {
					// Whitens every LinearLayout child of the panel, then marks the tapped row, so
					// one row stays gray.
					for (int i = 0; i < mTypeItemLinearLayout.getChildCount(); i++) {
						View view = mTypeItemLinearLayout.getChildAt(i);
						if (view instanceof LinearLayout) view.setBackgroundColor(Color.rgb(255,255,255));
					}
					mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218,218,218)); //设置单前背景颜色
					mTypeTextView.setText(model.getTitle()); //设置当前类型
					ClassId = model.getId(); //设置当前分类Id
					mSearchQueryRelativeLayout.setVisibility(LinearLayout.GONE);
					// Clearing list and resetting pageIndex before the reload stops page 1 of the
					// new choice from being appended to old rows; a fetch still running sets
					// reload and drops its own rows.
					list.clear();
					myBaseAdapter.notifyDataSetChanged();
					pageIndex = 1;
					loadDataSource(); //加载数据源
				}			
			});
			mTypeItemLinearLayout.addView(view);
		}
	}
	//区域信息
	private void BindAreaXml(){
		// Removes existing rows before adding, so the panel ends up holding only areaList's
		// entries.
		mAreaItemLinearLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		int index = 0;
		for(final ListItemModel model : areaList){
			View view = inflater.inflate(R.layout.search_type,new LinearLayout(context),false);
			final TextView mTextView = (TextView) view.findViewById(R.id.mTextView);
			final LinearLayout mSearchItemLinearLayout = (LinearLayout) view.findViewById(R.id.mSearchItemLinearLayout);
			if(index == 0) mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218,218,218));	
			index ++;
			// Area rows are labelled by getName, unlike type rows which use getTitle.
			mTextView.setText(model.getName());
			mTextView.setTag(model.getId());
			mTextView.setOnClickListener(new View.OnClickListener(){			
				public void onClick(View v) {
					for (int i = 0; i < mAreaItemLinearLayout.getChildCount(); i++) {
						View view = mAreaItemLinearLayout.getChildAt(i);
						Log.i("mlog", "instanceof:"+i);
						if (view instanceof LinearLayout) view.setBackgroundColor(Color.rgb(255,255,255));
					}
					mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218,218,218)); //设置单前背景颜色
					mAreaTextView.setText(model.getName()); //设置单前区域
					AreaId = model.getId(); //设置当前区域ID
					mSearchQueryRelativeLayout.setVisibility(LinearLayout.GONE);
					list.clear();
					myBaseAdapter.notifyDataSetChanged();
					pageIndex = 1;
					loadDataSource(); //加载数据源
				}			
			});
			mAreaItemLinearLayout.addView(view);
		}
	}
	//性别信息
	private void BindSexXml(){
		// Fixed choices: id "" for no restriction, "1" and "2" for the two sexes; the chosen id
		// becomes Sex in the next search.
		ArrayList<ListItemModel> sexList = new ArrayList<ListItemModel>();
		ListItemModel allmodel = new ListItemModel();
		allmodel.setId("");
		allmodel.setName("男女不限");
		sexList.add(allmodel);
		ListItemModel boymodel = new ListItemModel();
		boymodel.setId("1");
		boymodel.setName("男");
		sexList.add(boymodel);
		ListItemModel girlmodel = new ListItemModel();
		girlmodel.setId("2");
		girlmodel.setName("女");
		sexList.add(girlmodel);
		LayoutInflater inflater = LayoutInflater.from(context);
		int index = 0;
		for(final ListItemModel model : sexList){
			View view = inflater.inflate(R.layout.search_type,new LinearLayout(context),false);
			final TextView mTextView = (TextView) view.findViewById(R.id.mTextView);
			final LinearLayout mSearchItemLinearLayout = (LinearLayout) view.findViewById(R.id.mSearchItemLinearLayout);
			if(index == 0) mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218,218,218));	
			index ++;
			mTextView.setText(model.getName());
			mTextView.setTag(model.getId());
			mTextView.setOnClickListener(new View.OnClickListener(){			
				public void onClick(View v) {
					for (int i = 0; i < mSexItemLinearLayout.getChildCount(); i++) {
						View view = mSexItemLinearLayout.getChildAt(i);
						Log.i("mlog", "instanceof:"+i);
						if (view instanceof LinearLayout) view.setBackgroundColor(Color.rgb(255,255,255));
					}
					mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218,218,218)); //设置单前背景颜色
					mSexTextView.setText(model.getName()); //设置当前性别
					Sex = model.getId(); //设置当前性别
					mSearchQueryRelativeLayout.setVisibility(LinearLayout.GONE);
					list.clear();
					myBaseAdapter.notifyDataSetChanged();
					pageIndex = 1;
					loadDataSource(); //加载数据源
				}			
			});
			mSexItemLinearLayout.addView(view);
		}
	}
	//停止线程
	private void stopThread() {
		// Clearing the field is what lets the next loadDataSource start a worker; removeCallbacks
		// only removes Runnables posted to mHandler.
		if(thread != null){
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	
	/**
	 * The pending fetch still sends its message after this, and the handler then touches this
	 * activity's views unless the activity has been collected.
	 */
	public void onDestroy() {
		stopThread();
		super.onDestroy();
		// Stops updates still running, so a late fix cannot start a search for a finished
		// activity.
		if(locationClient != null && locationClient.isStarted()){
			 locationClient.stop(); 
			 locationClient = null;
	     }
	}
	
	/** 操作结果处理 */
 	static class MyHandler extends Handler {
		/**
		 * Weak so a queued result does not keep a destroyed activity in memory.
		 */
		WeakReference<NearbyActivity> mActivity;
		public MyHandler(NearbyActivity activity) {
			mActivity = new WeakReference<NearbyActivity>(activity);
		}
 		
 		public void handleMessage(Message msg) {
 			// Null once the activity has been collected; the message is then ignored.
 			NearbyActivity activity = mActivity.get();
 			if(activity == null){
 				return;
 			}
 			// Runs for every result; the first result ends the prompt shown in onCreate.
 			activity.mPromptMessage.CloseLoadingRelativeLayout();
 			// Must come before the reload at the end, otherwise that loadDataSource would see a
 			// non-null thread and only set reload again.
 			activity.stopThread();
 			// The fetch's rows are added to the adapter's list here, on the main thread. A fetch that
 			// a new search overtook (reload) adds none, and the new search starts after the switch.
 			@SuppressWarnings("unchecked")
 			ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
 			boolean reload = activity.reload;
 			if(reload){
 				rows.clear();
 			}
 			// Only what 0 is ever sent, so every result goes through this case.
 			switch(msg.what) {		
 				case 0:
 					activity.list.addAll(rows);
 					activity.myBaseAdapter.notifyDataSetChanged();
 					// The panels are built here, on the handler's thread, because they add views;
 					// flg being cleared first keeps them from being built twice.
 					if(activity.flg){
 						activity.flg = false;
 						activity.BindTypeXml(); //加载类型使用数据
 						activity.BindAreaXml(); //加载区域使用数据
 						activity.BindSexXml(); //加载性别使用数据
 					}
 					// Basic.msg is compared with equals, so it must not be null; a nonempty value
 					// is shown after the rows are added.
 					if(!Basic.msg.equals("")){ 							
 						activity.mPromptMessage.ErrorPrompt(Basic.msg);
 					}
 					break;
 			}
 			// The flag is cleared before the new search so that fetch is not itself treated as
 			// overtaken.
 			if(reload){
 				activity.reload = false;
 				activity.loadDataSource();
 			}
 			super.handleMessage(msg);
		}
	}
	
	/**
	 * Looks up every view and wires the header, button and pull listeners; no data is loaded here.
	 */
	private void initView(){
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
		mSexTextView = (TextView) findViewById(R.id.mSexTextView);
		mTypeTextView = (TextView) findViewById(R.id.mTypeTextView);
		mAreaTextView = (TextView) findViewById(R.id.mAreaTextView);
		mSexItemLinearLayout = (LinearLayout) findViewById(R.id.mSexItemLinearLayout);
		mTypeItemLinearLayout = (LinearLayout) findViewById(R.id.mTypeItemLinearLayout);
		mAreaItemLinearLayout = (LinearLayout) findViewById(R.id.mAreaItemLinearLayout);
		mSearchQueryRelativeLayout = (RelativeLayout) findViewById(R.id.mSearchQueryRelativeLayout);		
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mRefreshListView);
		myBaseAdapter = new MyBaseAdapter(context, R.layout.list_item, list,this);
		myBaseAdapter.setIConvertView(this);
		mRefreshListView.setAdapter(myBaseAdapter);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		// Load more starts off; onLoadMore still advances pageIndex by 1 whenever the layout calls
		// it while no fetch runs.
		mRefreshListView.setLoadMore(false);
	}
	
	/**
	 * refreshFinish runs right after the fetch is started, not when its rows arrive.
	 */
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		this.pageIndex  = 1; //设置当前页碼
		list.clear(); //清空数组
		myBaseAdapter.notifyDataSetChanged();
		loadDataSource(); //重新获取数据
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// While another fetch is in flight the request is dropped and the page counter stays.
		if(thread == null){
			// For example, with pageIndex 1 the first pull-up asks for page 2 with the same
			// filters and position.
			this.pageIndex ++; //页碼增加1
			loadDataSource();
		}
		pullToRefreshLayout.loadmoreFinish(0);
	}

	/**
	 * Header taps show the overlay with only the matching panel and highlight only that header;
	 * the search button only hides the overlay, since each choice tap already starts its own
	 * search.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.mBackImageView:
				finish();
				break;
			case R.id.mSexLinearLayout:
				mSearchQueryRelativeLayout.setVisibility(LinearLayout.VISIBLE);
				mSexItemLinearLayout.setVisibility(LinearLayout.VISIBLE);
				mTypeItemLinearLayout.setVisibility(LinearLayout.GONE);
				mAreaItemLinearLayout.setVisibility(LinearLayout.GONE);
				mSexLinearLayout.setBackgroundColor(Color.rgb(218,218,218));
				mTypeLinearLayout.setBackgroundColor(0xFFFFFF);
				mAreaLinearLayout.setBackgroundColor(0xFFFFFF);
				break;
			case R.id.mTypeLinearLayout:
				mSearchQueryRelativeLayout.setVisibility(LinearLayout.VISIBLE);
				mSexItemLinearLayout.setVisibility(LinearLayout.GONE);
				mTypeItemLinearLayout.setVisibility(LinearLayout.VISIBLE);
				mAreaItemLinearLayout.setVisibility(LinearLayout.GONE);
				mSexLinearLayout.setBackgroundColor(0xFFFFFF);
				mTypeLinearLayout.setBackgroundColor(Color.rgb(218,218,218));
				mAreaLinearLayout.setBackgroundColor(0xFFFFFF);				
				break;
			case R.id.mAreaLinearLayout:
				mSearchQueryRelativeLayout.setVisibility(LinearLayout.VISIBLE);
				mSexItemLinearLayout.setVisibility(LinearLayout.GONE);
				mTypeItemLinearLayout.setVisibility(LinearLayout.GONE);
				mAreaItemLinearLayout.setVisibility(LinearLayout.VISIBLE);
				mSexLinearLayout.setBackgroundColor(0xFFFFFF);
				mTypeLinearLayout.setBackgroundColor(0xFFFFFF);
				mAreaLinearLayout.setBackgroundColor(Color.rgb(218,218,218));		
				break;
			case R.id.mSearchButton:
				mSearchQueryRelativeLayout.setVisibility(LinearLayout.GONE);
				break;
		}
	}
	
	/**
	 * Called by MyBaseAdapter for each shown row; fills four text fields from the model and
	 * rebinds the row tap each time, so a recycled view opens the current model.
	 */
	public void ConvertView(int position, View view, final ListItemModel model) {		
		TextView mTitleTextView = (TextView) view.findViewById(R.id.mTitleTextView);
		mTitleTextView.setText(model.getTitle());
		TextView mPriceTextView = (TextView) view.findViewById(R.id.mPriceTextView);
		mPriceTextView.setText(model.getUnitName()); //设置时薪
		TextView mTimeTextView = (TextView) view.findViewById(R.id.mTimeTextView);
		mTimeTextView.setText(model.getCreatedt()); //设置发布时间
		TextView mAddressTextView = (TextView) view.findViewById(R.id.mAddressTextView);
		mAddressTextView.setText(model.getAddress());
		
		LinearLayout mListItemLinearLayout = (LinearLayout) view.findViewById(R.id.mListItemLinearLayout);
		mListItemLinearLayout.setOnClickListener(new View.OnClickListener(){		
			public void onClick(View v) {
				// The row's id is passed under the key "id" to MessageInfoActivity.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();      
				bundle.putString("id", model.getId()); 				
				intent.putExtras(bundle);					
				intent.setClass(NearbyActivity.this,MessageInfoActivity.class);
				startActivity(intent);
				// Applies to the activity just started, so it must follow startActivity.
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}			
		});
	}
}
