/*
 * Shows a home screen with a banner slideshow, the chosen area, three counters and a paged list of
 * job rows filtered by one of three tabs. LoadData runs the network queries on a background thread
 * that writes shared fields (hlist, list, AreaID, the counts) and then sends message 0 to
 * MyHandler. On the UI thread, the handler binds the banner, appends the rows through
 * BindDataSource, saves the area to preferences and fills the counters. Tab clicks, the area
 * broadcast and load-more reset or advance pageIndex and call LoadData, and a non-null thread
 * marks a load in flight. The view is built once in onCreateView and reused, and the receiver
 * registered there is unregistered in onDestroy.
 */
package com.quaranix.android.online.active;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.HorizontalSlideModel;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;
import com.quaranix.android.widget.HorizontalSlide;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class IndexActivity extends Fragment implements View.OnClickListener,PullToRefreshRelativeLayout.OnRefreshListener,HorizontalSlide.IHorizontalSlide {
	
	/**
	 * Kept across onCreateView calls so the layout, listeners and loaded rows are built only once.
	 */
	private View view;
	private Context context;
	
	private PromptMessage mPromptMessage;
	private TextView mIndexTextView_01;
	private TextView mIndexTextView_02;
	private TextView mIndexTextView_03;
	
	private HorizontalSlide mHorizontalSlide;
	/**
	 * Empty means no area chosen yet; the next refresh load then takes the server's default area.
	 * It is set from preferences, from the area broadcast or by the load thread.
	 */
	public String AreaID="";
	public String AreaName="";
	private SharedPreferences sharedPreferences;  
	public LinearLayout mListLinearLayout,mSearchLinearLayout;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	/**
	 * Tab selector passed to the list query: 1, 2 or 3 from the tab handlers, starting at 1 to
	 * match the first tab.
	 */
	private int STATE=1;
    /**
     * Replaced by the load thread, then read by the handler for setAdapter and by ClickViewPager,
     * which indexes it by slide position.
     */
    public ArrayList<HorizontalSlideModel> hlist = new ArrayList<HorizontalSlideModel>();
    /**
     * Non-null while a load is in flight; the handler clears it through stopThread.
     */
    private Thread thread = null;	
	/**
	 * The load thread posts its result here; the weak reference inside lets a queued message
	 * outlive the fragment.
	 */
	public MyHandler mHandler = new MyHandler(this);  
	/**
	 * Replaced by each page's query result; BindDataSource appends its rows, so the layout grows
	 * page by page until a caller clears it.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();  //绑定数据源
	public ImageLoader mImageLoader=null;
	/**
	 * True when the banner, default area and counters are fetched along with the list; the handler
	 * sets it false once the banner is bound, and an area change sets it true again.
	 */
	public boolean isRefresh=true;
	/** A tab or area change came while a load ran: that load's rows are dropped and it runs next. */
	private boolean reload=false;
	/**
	 * pageIndex is 1-based. pageSize also marks the last page: a page with fewer than 10 rows
	 * turns load-more off.
	 */
	private int pageIndex=1,pageSize=10; //分页
	private TextView mAreaTextView;
	private TextView mImageView_01,mImageView_02,mImageView_03,mImageView_04;
	private TextView mCountTextView,mUserCountTextView,mCountTextView_01;
	public ImageView mUserImageView;
	public String UserCount,JobCount,JobCount_01;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates, wires and loads; later calls return the same view with its
		// rows intact.
		if(view==null){		
			context=getActivity();
			
			view = inflater.inflate(R.layout.activity_index, container, false);
			mSearchLinearLayout=(LinearLayout)view.findViewById(R.id.mSearchLinearLayout);
			mImageLoader=new ImageLoader(context);
			mListLinearLayout=(LinearLayout)view.findViewById(R.id.mListLinearLayout);
			
	        mPromptMessage=new PromptMessage(view.findViewById(R.id.mPromprMessage));  
	        
			// Holds AREAID and AREANAME, which the handler writes after each load and initView
			// reads back.
			sharedPreferences  = getActivity().getSharedPreferences("USERINFO",Context.MODE_PRIVATE);
			
			//注册广播
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.refresh");
			// Registered once, because this block runs once per fragment; onDestroy unregisters
			// it.
			getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
			
			mRefreshRelativeLayout=(PullToRefreshRelativeLayout)view.findViewById(R.id.mRefreshRelativeLayout);
			mRefreshRelativeLayout.setOnRefreshListener(this);
			mRefreshScrollView=(PullToRefreshScrollView)view.findViewById(R.id.mRefreshScrollView);
			// Pull-down refresh is off, which is why onRefresh does nothing.
			mRefreshScrollView.setRefreshTop(false);
			//绑定幻灯
			initHorizontalSlide(view);
			//初始化页面
			initView(view);
			//加载默认地区和数据
			LoadData();	
		}
	
		//如果加载过，就从界面remove掉
		ViewGroup parent = (ViewGroup) view.getParent();	
		// The cached view may still hang under the previous container, and a view can have only
		// one parent, so it is detached before the framework adds it again.
		if(parent!=null)
		{
			parent.removeView(view);  
		}
		return view;
	}
	
	/**
	 * Only configures the slideshow; its pages arrive later through setAdapter in the handler.
	 */
	private void initHorizontalSlide(View view){
		/*1.绑定View*/
		mHorizontalSlide=(HorizontalSlide)view.findViewById(R.id.mHorizontalSlide);
		mHorizontalSlide.setIHorizontalSlide(this); //添加监听
		
		/*2.配置幻灯页参数*/
		mHorizontalSlide.PageWidthHeight=AndroidCommonHelper.getScreenWidthDensity(getActivity(),getActivity(),10);       //页宽度和高度-margin左右
		mHorizontalSlide.isAnimation=true;           //是否自动运行  
    	mHorizontalSlide.isShowTitle=false;          //是否显示标题文字
    	mHorizontalSlide.seconds = 3;                //自动间隔时间(秒)
    	
    	/*3.绑定数据源放在异步中*/	
	}
	
	private void initView(View view) {
		mUserCountTextView=(TextView)view.findViewById(R.id.mUserCountTetView);
		mCountTextView=(TextView)view.findViewById(R.id.mCountTetView);
		mCountTextView_01=(TextView)view.findViewById(R.id.mCountTetView_01);
		mImageView_01=(TextView)view.findViewById(R.id.mImageView_01);
		mImageView_01.setOnClickListener(this);
		mImageView_02=(TextView)view.findViewById(R.id.mImageView_02);
		mImageView_02.setOnClickListener(this);
		mImageView_03=(TextView)view.findViewById(R.id.mImageView_03);
		mImageView_03.setOnClickListener(this);	
		mImageView_04=(TextView)view.findViewById(R.id.mImageView_04);
		mImageView_04.setOnClickListener(this);
		mIndexTextView_01=(TextView)view.findViewById(R.id.mIndexTextView_01);
		mIndexTextView_01.setOnClickListener(this);
		mIndexTextView_02=(TextView)view.findViewById(R.id.mIndexTextView_02);
		mIndexTextView_02.setOnClickListener(this);
		mIndexTextView_03=(TextView)view.findViewById(R.id.mIndexTextView_03);
		mIndexTextView_03.setOnClickListener(this);
		mAreaTextView=(TextView)view.findViewById(R.id.mAreaTextView);
		mAreaTextView.setOnClickListener(this);
		mUserImageView=(ImageView)view.findViewById(R.id.mUserImageView);
		mUserImageView.setOnClickListener(this);
		
		// Fallback label, shown until a saved area name or a load result replaces it.
		mAreaTextView.setText("苏州");
		AreaName=sharedPreferences.getString("AREANAME", "");
		Log.i("mlog", "AreaName:"+AreaName);
		// A saved name restores both name and ID, so the first load queries that area; an empty
		// saved name leaves AreaID empty and the default area is used.
		if(!AreaName.equals("")){
			AreaID=sharedPreferences.getString("AREAID", "");
			mAreaTextView.setText(AreaName);
		}
		
	}
    
	@Override
	public void onResume(){
		Basic.IsLogin(context);   //检测用户是否登录
		// The flag is reset before posting, so later resumes don't repeat the check. The post runs
		// checkUpdateRunnable after onResume returns.
		if(Basic.IsUpdate.equals("1")){
			Basic.IsUpdate="0";
			new Handler().post(checkUpdateRunnable);
		}
		super.onResume();
	}
	
    /**
     * 从网络获取服务端数据
     */
    private void LoadData() {
    	// Only one load runs at a time: a call while thread is non-null is kept in reload, and
    	// the handler, after the result is posted, drops that load's rows and loads again, so a
    	// tab switch or area change made mid-load is not lost.
    	if (thread == null) {
    		// Load-more starts enabled; the page query below turns it off when a page comes back
    		// short.
    		mRefreshScrollView.setLoadMore(true);
    		mPromptMessage.LoadingPrompt(false,getString(R.string.loading_01));
    		// The thread always sends message 0, even after an exception, so the handler always
    		// closes the loading prompt and clears thread.
    		thread = new Thread(new Runnable() {
    			@Override
    			public void run() {
    				try {		
    					if(isRefresh){
    						// The banner query and the default area run only on refresh loads;
    						// paging and tab switches skip them.
    						ArrayList<HorizontalSlideModel> _list=BasicDataSource.GetBannerList(AreaID);
        					hlist=new ArrayList<HorizontalSlideModel>();
        					Log.i("mlog", "hlist:"+hlist.size());
        					for(HorizontalSlideModel m:_list){
        						hlist.add(m);
        					}
        					// Its ID and name are used only when no area is chosen, but the three
        					// counts are always taken from it.
        					ListItemModel model=BasicDataSource.GetDefaultArea();
        					//如果地区为空   如果地区第一次为空取 默认地区
        					if(AreaID.equals("")){
        						AreaID=model.getId();
        						AreaName=model.getName();
        					}
        					UserCount=model.getCount();
        					JobCount=model.getBmCount();
        					JobCount_01=model.getAddress();
        				}
    					//加载数据源
        				list.clear();
        				// Example: pageIndex 2 and pageSize 10 returning 7 rows gives 7 < 10, so
        				// load-more is turned off as this is the last page.
        				list=BasicDataSource.GetJobListByIndex(AreaID,STATE,pageIndex,pageSize);
        				if(list.size()<pageSize){
    						mRefreshScrollView.setLoadMore(false);
    					} 
    				} catch (Exception e) { 
    					Log.i("mlog", "LoadData："+e.getMessage());
    				} 
    				mHandler.sendEmptyMessage(0);  
    			}  
				
    		});  
    		// A new Thread is not alive until started, so this check passes every time.
    		if(!thread.isAlive()){
    			thread.start();  
    		}
        } else {
        	reload=true;
        }
    }
    
    /**
     * 绑定数据源
     */
    private void BindDataSource() {
    	// Runs on the UI thread from the handler and appends rows without removing earlier ones;
    	// callers that start over clear mListLinearLayout first.
    	LayoutInflater inflater = LayoutInflater.from(context);
    	for(final ListItemModel model:list){
    		// The throwaway parent with attachToRoot false gives the row LinearLayout layout
    		// params but leaves it unattached until addView.
    		View view=inflater.inflate(R.layout.list_item, new LinearLayout(context),false);
    		ImageView mImageView=(ImageView)view.findViewById(R.id.mImageView);	
    		ImageView mClassPicImageView=(ImageView)view.findViewById(R.id.mClassImageView);	
    		if(mImageLoader==null){
    			mImageLoader=new ImageLoader(context);
    		}
    		//图片载入
    		if(model.getImgUrl()!=null && !model.getImgUrl().equals("")){
    			mImageLoader.DisplayImage(model.getImgUrl(), mImageView, false);		
    		}
    		//class 图标
    		if(model.getClassPic()!=null && !model.getClassPic().equals("")){
    			mImageLoader.DisplayImage(model.getClassPic(), mClassPicImageView, false);		
    		}
    		
    		TextView mTitleTextView=(TextView)view.findViewById(R.id.mTitleTextView);
    		mTitleTextView.setText(model.getTitle());
    		TextView mPriceTextView=(TextView)view.findViewById(R.id.mPriceTextView);
    		mPriceTextView.setText(model.getUnitName());
    		TextView mTimeTextView=(TextView)view.findViewById(R.id.mTimeTextView);
    		mTimeTextView.setText(model.getCreatedt());
    		TextView mAddressTextView=(TextView)view.findViewById(R.id.mAddressTextView);
    		mAddressTextView.setText(model.getAddress());
    		//绑定item 事件
    		LinearLayout mListItemLinearLayout=(LinearLayout)view.findViewById(R.id.mListItemLinearLayout);
    		// Each listener captures its own final model, so a row opens the detail screen for its
    		// own ID.
    		mListItemLinearLayout.setOnClickListener(new View.OnClickListener() {
    			
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putString("id", model.getId());
					intent.putExtras(bundle);
					intent.setClass(getActivity(), MessageInfoActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
    		mListLinearLayout.addView(view);
    	}	
    }
    
	@Override
	public void onClick(View v) {		
		switch(v.getId()){
			case R.id.mIndexTextView_01:{
				mIndexTextView_01_click();
				break;
			}
			case R.id.mIndexTextView_02:{
				mIndexTextView_02_click();
				break;
			}
			case R.id.mIndexTextView_03:{
				mIndexTextView_03_click();
				break;
			}
			case R.id.mUserImageView:{
				//调用用户登陆
				Intent intent=new Intent("action.userlogin"); 
				getActivity().sendBroadcast(intent); 
				break;
			}
			case R.id.mAreaTextView:{
				// The chosen area comes back through the "action.refresh" broadcast that
				// mRefreshBroadcastReceiver handles.
				startActivity(new Intent().setClass(getActivity(), AreaActivity.class));
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
			case R.id.mImageView_01: {//现结
				Intent intent=new Intent();
				// IndexSearchActivity reads title, ClassId and ISVIP. This entry filters by
				// ClassId "1009" with ISVIP empty; the next uses ISVIP "1" with ClassId empty.
				intent.putExtra("title", "现结专区");
				intent.putExtra("ClassId", "1009");
				intent.putExtra("ISVIP","");
				intent.setClass(getActivity(), IndexSearchActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
			case R.id.mImageView_02: {//推荐兼职
				Intent intent=new Intent();
				intent.putExtra("title", "推荐兼职");
				intent.putExtra("ClassId","");
				intent.putExtra("ISVIP","1");
				intent.setClass(getActivity(), IndexSearchActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
			case R.id.mImageView_03: {//在线建档
				Intent intent=new Intent();
				intent.setClass(getActivity(), BuildPhotoIndexActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
			case R.id.mImageView_04: {//附近兼职
				Intent intent=new Intent();
				intent.setClass(getActivity(), NearbyActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}		
		}
	}
	
	//app升级
	Runnable checkUpdateRunnable=new Runnable() {		
		@Override
		public void run() {
			//检测软件更新  
			UpdateManager mUpdateManager = new UpdateManager(getActivity());
			//检查是否有新版本  
			if(mUpdateManager.isUpdate()) {
				mUpdateManager.showNoticeDialog();  
			} else {
				// When there is no update, a non-empty Basic.msg is shown in place of the generic
				// no-update text.
				if(!Basic.msg.equals("")){
					mPromptMessage.ErrorPrompt(Basic.msg);
				}else{
					mPromptMessage.ErrorPrompt(getString(R.string.soft_update_no));
				}
			}
		}
	};

	private void stopThread()
	  {
	    // Clearing thread is what lets the next LoadData start a load; removeCallbacks only drops
	    // queued posts of that Runnable from the handler.
	    if (this.thread != null)
	    {
	      this.mHandler.removeCallbacks(this.thread);
	      this.thread = null;
	    }
	  }
	
	@Override
	public void onDestroy() {
		stopThread();
		super.onDestroy();
		// Pairs with the registration done in the one-time setup of onCreateView.
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
	}
	//UI Thread event
    static class MyHandler extends Handler {  
		WeakReference<IndexActivity> mActivity;  
			  
		public MyHandler(IndexActivity activity) {
			mActivity = new WeakReference<IndexActivity>(activity);  
		}  
			  
		@Override  
		public void handleMessage(Message msg) {  
			IndexActivity activity = mActivity.get();  
			// Skips all work if the fragment was collected or is no longer attached to an
			// activity.
			if (activity == null || activity.getActivity() == null) {
				return;
			}
			//移除提醒层
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// Cleared before the reload step below, so the LoadData call there sees no load in
			// flight and starts one.
			activity.stopThread();
			// A load that a tab or area change overtook (reload) binds no rows and no banner,
			// and the new load starts after the switch.
			boolean reload = activity.reload;
			if (reload) {
				activity.list.clear();
			}
			// Only message 0 is ever sent by LoadData.
			switch (msg.what) {    
				case 0:   
					if(activity.isRefresh && !reload){
						activity.isRefresh=false;
						//绑定幻灯片
						activity.mHorizontalSlide.setAdapter(activity.hlist);
					}
					
					//加载数据源  catch
					try { 
						activity.BindDataSource();
						//错误消息
						if(!Basic.msg.equals("")){
							activity.mPromptMessage.ErrorPrompt(Basic.msg);
						}
					
						//记住地区状态
						SharedPreferences.Editor editor  = activity.sharedPreferences.edit();
						activity.mAreaTextView.setText(activity.AreaName);
						editor.putString("AREAID", activity.AreaID);
						editor.putString("AREANAME", activity.AreaName);
						editor.commit();		
						// Shared through Basic so other code sees the current area.
						Basic.AreaID=activity.AreaID; 
						activity.mUserCountTextView.setText(activity.UserCount);
						activity.mCountTextView.setText(activity.JobCount);
						activity.mCountTextView_01.setText(activity.JobCount_01);
					}catch(Exception e){
						// A binding failure is only logged; the reload step below still runs.
						Log.i("mlog", "异常:"+e.getMessage());
					}
		          break;    
		        default:    
		        	break;    
		        }    
			if (reload) {
				// Cleared before LoadData so the new load is not itself treated as overtaken.
				activity.reload = false;
				activity.LoadData();
			}
		      super.handleMessage(msg);     
		    }   
	  } 
    
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
	}

	/**
	 * Called from the load-more gesture at the bottom of the list.
	 */
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// The next page; tab and area changes set it back to 1. While a load is still running the
		// request is dropped and pageIndex stays.
		if (thread == null) {
			pageIndex+=1;
			LoadData();
		}
		// The widget's load-more state finishes at once instead of waiting for the page to arrive.
		pullToRefreshLayout.loadmoreFinish(0);
	}
	
	
	@Override
	public void ClickViewPager() {
		// The current slide position is used directly as an index into hlist.
		HorizontalSlideModel model=hlist.get(mHorizontalSlide.getCurrentItem());
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		// A job ID of "0" marks a banner that opens a web page; any other value opens that job's
		// detail screen.
		if(!model.getJobid().equals("0")){
			bundle.putString("id", model.getJobid());
			intent.putExtras(bundle);
			intent.setClass(getActivity(), MessageInfoActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
			//打开网页
			bundle.putString("title", model.getTitle());
			bundle.putString("url", model.getPageUrl());
			intent.putExtras(bundle);
			intent.setClass(getActivity(), WebViewActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	//TAB click
	private void mIndexTextView_01_click(){
		// Each tab sets STATE for the list query, marks itself selected, clears the rows and loads
		// page 1 again. If a load is already running, it loads once that load ends.
		STATE=1;
		// The search bar shows only on the first tab.
		mSearchLinearLayout.setVisibility(View.VISIBLE);
		mIndexTextView_01.setBackgroundResource(R.drawable.border_radius_to_left_pressed);
		mIndexTextView_02.setBackgroundResource(R.drawable.border_radius_to_normal);
		mIndexTextView_03.setBackgroundResource(R.drawable.border_radius_to_right_normal);
		// The selected tab gets orange text (0xffffa000) and the others white.
		mIndexTextView_01.setTextColor(0xffffa000);
		mIndexTextView_02.setTextColor(0xffffffff);
		mIndexTextView_03.setTextColor(0xffffffff);
		// Setting a background drawable can replace a view's padding with the drawable's own, so
		// padding is set again after the backgrounds change.
		setPadding();
		pageIndex=1;
		mListLinearLayout.removeAllViews();
		LoadData();
	}
	private void mIndexTextView_02_click(){
		// Same steps as the first tab with STATE 2; the search bar is hidden.
		STATE=2;
		mSearchLinearLayout.setVisibility(View.GONE);
		mIndexTextView_01.setBackgroundResource(R.drawable.border_radius_to_left_normal);
		mIndexTextView_02.setBackgroundResource(R.drawable.border_radius_to_pressed);
		mIndexTextView_03.setBackgroundResource(R.drawable.border_radius_to_right_normal);
		mIndexTextView_01.setTextColor(0xffffffff);
		mIndexTextView_02.setTextColor(0xffffa000);
		mIndexTextView_03.setTextColor(0xffffffff);
		setPadding();
		pageIndex=1;
		mListLinearLayout.removeAllViews();	
		LoadData();
	}
	private void mIndexTextView_03_click(){
		// Same steps with STATE 3; the search bar is hidden.
		STATE=3;
		mSearchLinearLayout.setVisibility(View.GONE);
		mIndexTextView_01.setBackgroundResource(R.drawable.border_radius_to_left_normal);
		mIndexTextView_02.setBackgroundResource(R.drawable.border_radius_to_normal);
		mIndexTextView_03.setBackgroundResource(R.drawable.border_radius_to_right_pressed);
		mIndexTextView_01.setTextColor(0xffffffff);
		mIndexTextView_02.setTextColor(0xffffffff);
		mIndexTextView_03.setTextColor(0xffffa000);
		setPadding();
		pageIndex=1;
		mListLinearLayout.removeAllViews();
		LoadData();
	}
	
	private void setPadding(){
		// Converts 18 dp horizontal and 5 dp vertical padding to pixels; at density 2.0 that gives
		// 36 px and 10 px.
		float scale = context.getResources().getDisplayMetrics().density;
		mIndexTextView_01.setPadding((int)(18*scale), (int)(5*scale),(int)(18*scale), (int)(5*scale));
		mIndexTextView_02.setPadding((int)(18*scale), (int)(5*scale),(int)(18*scale), (int)(5*scale));
		mIndexTextView_03.setPadding((int)(18*scale), (int)(5*scale),(int)(18*scale), (int)(5*scale));
	}
	
	//接收地区回传 代码
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
	    @Override   
	    public void onReceive(Context context, Intent intent) {   
	    	if( intent.getAction().equals("action.refresh") )
	        {
	    		String oldAreaName=mAreaTextView.getText().toString();
	    		Bundle bundle=intent.getExtras();
	    		String newAreaName=bundle.getString("AreaName");
	    		// The new name is compared with the label text; picking the same area reloads
	    		// nothing.
	    		if(!oldAreaName.equals(newAreaName)){
		    		// An area change refetches the banner and counts (isRefresh) and restarts at
		    		// page 1 with the rows cleared; during a running load, LoadData sets reload
		    		// instead.
		    		isRefresh=true;
		    		AreaID=bundle.getString("AreaID");
		    		AreaName=newAreaName;
		    		pageIndex=1;
		    		mListLinearLayout.removeAllViews();
		    		Log.i("mlog", "newAreaName:"+newAreaName);
		    		Log.i("mlog", "AreaID:"+AreaID);
		    		mAreaTextView.setText(newAreaName);
		    		LoadData();
	    		}
	        }
        }
    };
    
	
}
