/*
 * Shows a paged list of job search results in a fragment, filtered by sex, job type and area
 * picked from three tap-to-open panels. Each load calls SearchJobInfo on a background thread and
 * posts the rows to MyHandler, which adds them to the adapter's list on the handler's thread. The
 * field thread acts as a busy flag, so only one load runs at a time. The first result also brings
 * the type and area lists that the panels are built from. A filter tap, a pull to refresh or an
 * "action.refresh" broadcast restarts at page 1, while pulling up asks for the next page.
 */
package com.quaranix.android.online.active;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class SearchActivity extends Fragment implements PullToRefreshRelativeLayout.OnRefreshListener,View.OnClickListener,MyBaseAdapter.IConvertView{

	/**
	 * Inflated once and kept, so later onCreateView calls return the same view with its list and
	 * filters intact.
	 */
	private View view;	//当前页面对象
	public Context context;
	public ImageView mBackImageView;

	public MyBaseAdapter myBaseAdapter=null;
	private ArrayList<ListItemModel> list=new ArrayList<ListItemModel>();
	private MyHandler mHandler=new MyHandler(this);
	public ImageLoader mImageLoader=null;
	
	private int pageSize=20;
	private int pageIndex=1;
	
	/**
	 * Each starts empty and is set from the id of the tapped panel entry; all three are sent with
	 * every search.
	 */
	private String AreaId=""; //区域ID
	private String ClassId="";//分类ID
	private String Sex=""; //性别
	
	private LinearLayout mSexLinearLayout;
	private LinearLayout mTypeLinearLayout;
	private LinearLayout mAreaLinearLayout;
	private Button mButton;
	private TextView mSexTextView;
	private TextView mTypeTextView;
	private TextView mAreaTextView;
	private LinearLayout mSexItemLinearLayout;
	private LinearLayout mTypeItemLinearLayout;
	private LinearLayout mAreaItemLinearLayout;
	private RelativeLayout mSearchQueryRelativeLayout;
	private PullToRefreshListView mRefreshListView;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	
	private PromptMessage mPromptMessage;
	
	private Thread thread;
	/**
	 * Stays true until the first result reaches the handler; while true, each load also fetches
	 * the type and area lists, and the handler builds the panels.
	 */
	private boolean flg=true;
	/** A new search was asked for while a load ran: that load's rows are dropped and it runs next. */
	private boolean reload=false;
	
	/**
	 * Both are replaced on the worker thread before its message is sent, and the handler reads
	 * them only after that message arrives.
	 */
	private ArrayList<ListItemModel> typeList=new ArrayList<ListItemModel>();	
    private ArrayList<ListItemModel> areaList=new ArrayList<ListItemModel>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if (view==null) {
    		context=getActivity();
    		view=inflater.inflate(R.layout.activity_search, container,false);
    		mPromptMessage = new PromptMessage(view.findViewById(R.id.mPromprMessage));
    		IntentFilter intentFilter = new IntentFilter();  
    		intentFilter.addAction("action.refresh");  
    		// Registration sits inside the view==null branch, so it happens once per fragment;
    		// onDestroy unregisters it.
    		getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter); // 注册刷新广播  
			initView(view);
			loadDataSource();
		}
    	// A cached view may still be attached to the container from an earlier call, and a view
    	// that has a parent cannot be added to another one.
    	ViewGroup parent=(ViewGroup)view.getParent();
    	if (parent!=null) {
    		parent.removeView(view);
		}
    	
        return view;
    }
	
	
	private void loadDataSource(){
		// Clears every header highlight; 0x00FFFFFF has alpha 0, so it is fully transparent.
		mSexLinearLayout.setBackgroundColor(0x00FFFFFF);
		mTypeLinearLayout.setBackgroundColor(0x00FFFFFF);
		mAreaLinearLayout.setBackgroundColor(0x00FFFFFF);
		// Only one load runs at a time: a request made while thread is non-null is kept in reload.
		// The handler clears thread when the result arrives, drops that load's rows and starts it.
		if (thread==null) {
			// Load more is switched back on before each load, and the worker switches it off again
			// when a page comes back short.
			mRefreshListView.setLoadMore(true);
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread=new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<ListItemModel> _list=new ArrayList<ListItemModel>();
					try {
						// flg is read on the worker thread; the handler sets it false only after
						// the first result has built the panels.
						if (flg) {
							typeList=BasicDataSource.GetJobType("");
							areaList=BasicDataSource.GetAreaList(Basic.AreaID);
						}
						// Page size is fixed at 20; pageIndex starts at 1 and is reset to 1
						// whenever a filter changes or the list is refreshed.
						// The handler appends these rows to list.
						_list=BasicDataSource.SearchJobInfo(pageIndex, pageSize, Basic.AreaID, AreaId, ClassId, Sex, "0","","");
						// The literal 20 matches pageSize: a page of 20 rows keeps load more on,
						// while a page of 7 marks the last page and turns it off.
						if (_list.size()<20) {
							mRefreshListView.setLoadMore(false);
						}
					} catch (JSONException e) {
						Log.i("mlog", "loadDataSource异常信息:"+e.getMessage());
					}
					// Sent even after a JSONException, with an empty list, because only the
					// handler clears thread; without this message no load could start again.
					mHandler.obtainMessage(0, _list).sendToTarget();
				}
			});
			// A thread that was just created is never alive, so this always starts it.
			if (!thread.isAlive()) {
				thread.start();
			}
		} else {
			reload=true;
		}
	}
	
	/**
	 * Reloads the list and rebuilds only the area panel, reporting with message 1 instead of 0
	 * and with the rows that replace the list. The type panel and flg are left as they are.
	 */
	private void loadDataSourceForArea(){
		// Unlike loadDataSource, a request made while a load runs is dropped rather than kept in
		// reload.
		if (thread==null) {
			mRefreshListView.setLoadMore(true);
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread=new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<ListItemModel> _list=new ArrayList<ListItemModel>();
					try {
							// The handler clears the list and adds these rows, unlike the filter
							// handlers, which clear it before starting the load.
							_list=BasicDataSource.SearchJobInfo(pageIndex, pageSize, Basic.AreaID, AreaId, ClassId, Sex, "0","","");
							if (_list.size()<20) {
								mRefreshListView.setLoadMore(false);
							}
							areaList.clear();
							areaList=BasicDataSource.GetAreaList(Basic.AreaID);
					} catch (JSONException e) {
						Log.i("mlog", "loadDataSource异常信息:"+e.getMessage());
					}
					mHandler.obtainMessage(1, _list).sendToTarget();
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	/**
	 * Adds one entry per job type, labelled with getTitle, to the type panel without clearing it
	 * first, so it must run only once, which the flg check in the handler ensures.
	 */
	private void BindTypeXml(){
		LayoutInflater inflater=LayoutInflater.from(getActivity());
		int index=0;
		for (final ListItemModel model:typeList) {
			// Inflating against a throwaway parent with attach false gives the row layout params
			// without attaching it; addView attaches it below.
			View view=inflater.inflate(R.layout.search_type,new LinearLayout(getActivity()),false);
			final LinearLayout mSearchItemLinearLayout=(LinearLayout) view.findViewById(R.id.mSearchItemLinearLayout);
			// The first entry is highlighted as the selection the panel starts with.
			if (index==0) {
				mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
			}
			index++;
			final TextView mTextView=(TextView) view.findViewById(R.id.mTextView);
			mTextView.setText(model.getTitle());
			mTextView.setTag(model.getId());
			mTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every entry is reset to white before the tapped one is highlighted, so only
					// one entry in the panel shows as selected.
					for (int i = 0; i < mTypeItemLinearLayout.getChildCount(); i++) {
						View view=mTypeItemLinearLayout.getChildAt(i);
						if(view instanceof LinearLayout){
							view.setBackgroundColor(Color.rgb(255, 255, 255));
						}
				    }
					mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
					mTypeTextView.setText(model.getTitle());
					ClassId=model.getId();
					mSearchQueryRelativeLayout.setVisibility(View.GONE);
					// Rows loaded under the old filter are cleared before page 1 is fetched with
					// the new ClassId.
					list.clear();
					myBaseAdapter.notifyDataSetChanged();
					pageIndex=1;
					loadDataSource();
				}
			});
			mTypeItemLinearLayout.addView(view);
		}
	}
	
	/**
	 * Unlike the type panel, this one is cleared first, because it is rebuilt after every area
	 * reload; entries use getName.
	 */
	private void BindAreaXml(){
		mAreaItemLinearLayout.removeAllViews();
		LayoutInflater inflater=LayoutInflater.from(getActivity());
		int index=0;
		for (final ListItemModel model:areaList) {
			View view=inflater.inflate(R.layout.search_type,new LinearLayout(getActivity()),false);
			TextView mTextView=(TextView) view.findViewById(R.id.mTextView);
			final LinearLayout mSearchItemLinearLayout=(LinearLayout) view.findViewById(R.id.mSearchItemLinearLayout);
			if (index==0) {
				mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
			}
			index++;
			mTextView.setText(model.getName());
			mTextView.setTag(model.getId());
			mTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < mAreaItemLinearLayout.getChildCount(); i++) {
						View view=mAreaItemLinearLayout.getChildAt(i);
						Log.i("mlog", "instanceof:"+i);
						if(view instanceof LinearLayout){
							view.setBackgroundColor(Color.rgb(255, 255, 255));
						}
				    }
					mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
					mAreaTextView.setText(model.getName());
					AreaId=model.getId();
					mSearchQueryRelativeLayout.setVisibility(View.GONE);
					list.clear();
					myBaseAdapter.notifyDataSetChanged();
					pageIndex=1;
					loadDataSource();
				}
			});
			mAreaItemLinearLayout.addView(view);
		}

	}
	
	/**
	 * Three fixed entries: an empty id (no sex filter), then "1" and "2"; the empty one comes
	 * first and starts highlighted.
	 */
	private void BindSexXml(){
		ArrayList<ListItemModel> sexList=new ArrayList<ListItemModel>();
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
		
		LayoutInflater inflater=LayoutInflater.from(getActivity());
		int index=0;
		for (final ListItemModel model:sexList) {
			View view=inflater.inflate(R.layout.search_type,new LinearLayout(getActivity()),false);
			TextView mTextView=(TextView) view.findViewById(R.id.mTextView);
			final LinearLayout mSearchItemLinearLayout=(LinearLayout) view.findViewById(R.id.mSearchItemLinearLayout);
			if (index==0) {
				mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
			}
			index++;
			mTextView.setText(model.getName());
			mTextView.setTag(model.getId());
			mTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < mSexItemLinearLayout.getChildCount(); i++) {
						View view=mSexItemLinearLayout.getChildAt(i);
						Log.i("mlog", "instanceof:"+i);
						if(view instanceof LinearLayout){
							view.setBackgroundColor(Color.rgb(255, 255, 255));
						}
				    }
					mSearchItemLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
					mSexTextView.setText(model.getName());
					Sex=model.getId();
					mSearchQueryRelativeLayout.setVisibility(View.GONE);
					list.clear();
					myBaseAdapter.notifyDataSetChanged();
					pageIndex=1;
					loadDataSource();
				}
			});
			mSexItemLinearLayout.addView(view);
		}
	}

	/**
	 * Setting thread to null is what lets loadDataSource and onLoadMore start a new load.
	 */
	private void stopThread() {
		if (thread != null) {
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}
	
	@Override
    public void onDestroy() {
		stopThread();
    	super.onDestroy();
    	getActivity().unregisterReceiver(mRefreshBroadcastReceiver); //取消刷新广播
    } 
	
	private void initView(View view){
		mSexLinearLayout=(LinearLayout) view.findViewById(R.id.mSexLinearLayout);
		mSexLinearLayout.setOnClickListener(this);
		mTypeLinearLayout=(LinearLayout) view.findViewById(R.id.mTypeLinearLayout);
		mTypeLinearLayout.setOnClickListener(this);
		mAreaLinearLayout=(LinearLayout) view.findViewById(R.id.mAreaLinearLayout);
		mAreaLinearLayout.setOnClickListener(this);
		mButton=(Button) view.findViewById(R.id.mSearchButton);
		mButton.setOnClickListener(this);
		
		mSexTextView=(TextView) view.findViewById(R.id.mSexTextView);
		mTypeTextView=(TextView) view.findViewById(R.id.mTypeTextView);
		mAreaTextView=(TextView) view.findViewById(R.id.mAreaTextView);

		mSexItemLinearLayout=(LinearLayout) view.findViewById(R.id.mSexItemLinearLayout);
		mTypeItemLinearLayout=(LinearLayout) view.findViewById(R.id.mTypeItemLinearLayout);
		mAreaItemLinearLayout=(LinearLayout) view.findViewById(R.id.mAreaItemLinearLayout);
		
		mSearchQueryRelativeLayout=(RelativeLayout) view.findViewById(R.id.mSearchQueryRelativeLayout);
		
		mRefreshListView=(PullToRefreshListView) view.findViewById(R.id.mRefreshListView);
		// The adapter wraps the same list instance that the handler appends to, so the list must
		// be modified in place and never reassigned.
		myBaseAdapter=new MyBaseAdapter(getActivity(),R.layout.list_item,list,getActivity());
		myBaseAdapter.setIConvertView(this);
		mRefreshListView.setAdapter(myBaseAdapter);
		
		mRefreshRelativeLayout=(PullToRefreshRelativeLayout) view.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// A refresh discards every loaded page and starts over from page 1 with the current
		// filters.
		pageIndex=1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		loadDataSource();
		// Reported finished at once; the rows arrive later through the handler.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// If a load is already running, the request is dropped and pageIndex stays.
		if (thread==null) {
			// pageIndex only moves when a load actually starts; for example, after page 1 has
			// loaded, pulling up fetches page 2.
			pageIndex++;
			loadDataSource();
		}
		pullToRefreshLayout.loadmoreFinish(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mSexLinearLayout:
			// Each header shows its own panel, hides the other two and highlights itself.
			mSearchQueryRelativeLayout.setVisibility(View.VISIBLE);
			mSexItemLinearLayout.setVisibility(View.VISIBLE);
			mTypeItemLinearLayout.setVisibility(View.GONE);
			mAreaItemLinearLayout.setVisibility(View.GONE);
			
			mSexLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
			mTypeLinearLayout.setBackgroundColor(0x00FFFFFF);
			mAreaLinearLayout.setBackgroundColor(0x00FFFFFF);
			break;
		case R.id.mTypeLinearLayout:
			mSearchQueryRelativeLayout.setVisibility(View.VISIBLE);
			mSexItemLinearLayout.setVisibility(View.GONE);
			mTypeItemLinearLayout.setVisibility(View.VISIBLE);
			mAreaItemLinearLayout.setVisibility(View.GONE);

			mSexLinearLayout.setBackgroundColor(0x00FFFFFF);
			mTypeLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
			mAreaLinearLayout.setBackgroundColor(0x00FFFFFF);
			break;
		case R.id.mAreaLinearLayout:
			mSearchQueryRelativeLayout.setVisibility(View.VISIBLE);
			mSexItemLinearLayout.setVisibility(View.GONE);
			mTypeItemLinearLayout.setVisibility(View.GONE);
			mAreaItemLinearLayout.setVisibility(View.VISIBLE);

			mSexLinearLayout.setBackgroundColor(0x00FFFFFF);
			mTypeLinearLayout.setBackgroundColor(0x00FFFFFF);
			mAreaLinearLayout.setBackgroundColor(Color.rgb(218, 218, 218));
			break;
		// The search button only closes the panel, because each entry tap has already applied its
		// filter and reloaded.
		case R.id.mSearchButton:
			mSearchQueryRelativeLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void ConvertView(final int position, View view,final ListItemModel model) {
		TextView mTitleTextView=(TextView)view.findViewById(R.id.mTitleTextView);
		mTitleTextView.setText(model.getTitle());
		TextView mPriceTextView=(TextView)view.findViewById(R.id.mPriceTextView);
		// The price view shows the model's unit name.
		mPriceTextView.setText(model.getUnitName());
		TextView mTimeTextView=(TextView)view.findViewById(R.id.mTimeTextView);
		mTimeTextView.setText(model.getCreatedt());
		TextView mAddressTextView=(TextView)view.findViewById(R.id.mAddressTextView);
		mAddressTextView.setText(model.getAddress());
		
		LinearLayout mListItemLinearLayout=(LinearLayout)view.findViewById(R.id.mListItemLinearLayout);
		mListItemLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle=new Bundle();
                // The tapped row's id is passed to MessageInfoActivity under the key "id".
                bundle.putString("id", model.getId());
                intent.putExtras(bundle);
                intent.setClass(getActivity(), MessageInfoActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            Log.i("mlog", "intent.getAction():"+intent.getAction());  
            // Clears the area filter and reloads page 1 with the area list fetched again.
            if (intent.getAction().equals("action.refresh")) {  
                AreaId="";
                pageIndex=1;
                // If a load is running this reload is dropped, although AreaId and pageIndex have
                // already been reset.
                loadDataSourceForArea();
            }  
        }  
    };  
    
    /**
     * Holds the fragment weakly so pending messages do not keep it alive. A message arriving after
     * collection, or after the fragment left its activity, is ignored.
     */
    static class MyHandler extends Handler {
		WeakReference<SearchActivity> mActivity;
		public MyHandler(SearchActivity activity) {
			mActivity=new WeakReference<SearchActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			SearchActivity activity=mActivity.get();
			if (activity==null || activity.getActivity()==null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			// The load's rows are added to the adapter's list here, on the main thread. A load that a
			// new search overtook (reload) adds none, and the new search starts after the switch.
			@SuppressWarnings("unchecked")
			ArrayList<ListItemModel> rows=(ArrayList<ListItemModel>) msg.obj;
			// Read into a local before the field is reset at the end, so the same value decides
			// both dropping the rows and restarting the load.
			boolean reload=activity.reload;
			if (reload) {
				rows.clear();
			}

			switch (msg.what) {
			case 0:
				activity.list.addAll(rows);
				activity.myBaseAdapter.notifyDataSetChanged();
				// True only for the first result, so BindTypeXml and BindSexXml, which append
				// without clearing, run once.
				if (activity.flg) {
					activity.flg=false;
					activity.BindTypeXml();
					activity.BindAreaXml();
					activity.BindSexXml();
				}
				// Basic.msg is shown as an error prompt whenever it is not empty.
				if (!Basic.msg.equals("")) {
					activity.mPromptMessage.ErrorPrompt(Basic.msg);
				}
				break;
			case 1:
				// Cleared here because the broadcast path does not clear the list before loading.
				activity.list.clear();
				activity.list.addAll(rows);
				activity.myBaseAdapter.notifyDataSetChanged();
				activity.BindAreaXml();
				if (!Basic.msg.equals("")) {
					activity.mPromptMessage.ErrorPrompt(Basic.msg);
				}
				break;
			default:
				break;
			}
			// For example, if a type is tapped while page 1 loads, reload becomes true, the old
			// rows are dropped, and a new load starts here with the new ClassId.
			if (reload) {
				activity.reload=false;
				activity.loadDataSource();
			}
			super.handleMessage(msg);
		}
		
	}

}
