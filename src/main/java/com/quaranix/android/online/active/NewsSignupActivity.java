/*
 * Shows a pull-to-refresh list of people fetched page by page with
 * BasicDataSource.UserListByBaoMingUserId for the id passed in the starting Intent, and opens
 * NewsSignupInfoActivity for a row when IsVip is "1". Each load runs on its own Thread and hands
 * its rows to MyHandler on the main thread, which appends them to list, the same list the adapter
 * shows. The thread field is the shared busy flag: it is set when a load starts and cleared by the
 * handler, and a load asked for while it is set is put off through reload. Refreshing and coming
 * back from the detail screen both restart from page 1.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.android.adapter.MyBaseAdapter;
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

public class NewsSignupActivity extends Activity implements OnRefreshListener,OnClickListener,
																	MyBaseAdapter.IConvertView{
	/**
	 * 
	 * 适配器
	 */
	public MyBaseAdapter myBaseAdapter = null;
	/**
	 * 刷新控件
	 */
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	// 声明ListView刷新控件
	private PullToRefreshListView mRefreshListView;
	/**
	 * 提示
	 */
	private PromptMessage mPromptMessage;
	/**
	 * 绑定
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android throws when the order is
		// reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_signup);
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		
		Bundle bundle = getIntent().getExtras();
		// Without extras, IsVip and id stay "", so the query runs with an empty id and every row's
		// button only shows the VIP error.
		if(bundle!=null){	
			IsVip = bundle.getString("IsVip");
			id = bundle.getString("id");
			Log.i("mlog","NewsSignupActivity_IsVip:"+IsVip);
		}
		
		// initView must run before loadDataSource, because the handler calls
		// myBaseAdapter.notifyDataSetChanged when the rows arrive.
		initView();
		loadDataSource();
	}
	/**
	 * 1-based page sent with each load; onLoadMore increments it, while onRefresh and
	 * onActivityResult set it back to 1.
	 */
	private int pageIndex = 1;
	private String IsVip = "";
	private String id = "";
	/** A refresh was asked for while a load ran: that load's rows are dropped and it runs next. */
	private boolean reload=false;
	/**
	 * Starts a background load only when thread is free; otherwise it only sets reload, so loads
	 * do not overlap.
	 */
	private void loadDataSource() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				public void run() {
					ArrayList<ListItemModel> _list=new ArrayList<ListItemModel>();
					try {
						// The handler adds the rows to list, on the main thread.
						_list = BasicDataSource.UserListByBaoMingUserId(pageIndex,id);
						// A page shorter than 20 rows is taken as the last one and turns load-more
						// off: 20 rows keep it on, 7 rows turn it off. When the request throws,
						// this line is skipped and load-more stays as it was.
						if(_list.size()<20){
							mRefreshListView.setLoadMore(false);
						}
					} catch (JSONException e) {
						Log.i("mlog", "loadDataSource异常信息:"+e.getMessage());
					}	
					// Sent on failure as well, with the empty list, so the handler always closes
					// the prompt and clears thread.
					mHandler.obtainMessage(MSG_DATA_DOWNLOAD_SUCCESS, _list).sendToTarget();
				} 
			});  
			if(!thread.isAlive())  
				thread.start();
		} else {
			reload=true;
		}
	}

	private static final int MSG_DATA_DOWNLOAD_SUCCESS = 0;
	
	/**
	 * Non-null from the start of a load until MyHandler or onDestroy clears it; loadDataSource and
	 * onLoadMore read it as the busy flag.
	 */
	private Thread thread;
	/**
	 * Only clears the field; the worker thread itself is not interrupted.
	 */
	private void stopThread() {
		if (thread != null) {
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	/**
	 * 异步回调
	 */
    private MyHandler mHandler = new MyHandler(this);
	/**
	 * Built on the main thread during field setup, so handleMessage runs there; the WeakReference
	 * lets a finished activity be collected, and a message that then finds it gone is ignored.
	 */
	static class MyHandler extends Handler {
		WeakReference<NewsSignupActivity> mActivity;
		public MyHandler(NewsSignupActivity activity) {
			mActivity = new WeakReference<NewsSignupActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			NewsSignupActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// stopThread must come before the loadDataSource call below, or that call would find
			// thread set and only raise reload again.
			activity.stopThread();
			// A load that a refresh overtook (reload) adds none of its rows; the refresh starts
			// after the switch.
			@SuppressWarnings("unchecked")
			ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
			boolean reload = activity.reload;
			if (reload) {
				rows.clear();
			}
			switch (msg.what) {
			case MSG_DATA_DOWNLOAD_SUCCESS:
				activity.list.addAll(rows);
				activity.myBaseAdapter.notifyDataSetChanged();
				// Basic.msg is static text from the data layer; when non-empty it is shown after
				// every load.
				if (!Basic.msg.equals("")) {
					activity.mPromptMessage.ErrorPrompt(Basic.msg);
				}
				break;
			default:
				break;
			}
			// Example: a pull to refresh while page 2 loads clears list, sets pageIndex to 1 and
			// raises reload; the page 2 rows arrive, are cleared above, and page 1 is then loaded
			// here.
			if (reload) {
				activity.reload = false;
				activity.loadDataSource();
			}
			super.handleMessage(msg);
		}
	}

    @Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}
    /**
     * 返回键
     */
    public ImageView mBackImageView;
    
	/**
	 * 控件初始化
	 */
	private void initView() {
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this); 
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mRefreshListView);
		// The adapter gets list itself, so the handler's addAll and the clears in onRefresh and
		// onActivityResult show up after notifyDataSetChanged.
		myBaseAdapter = new MyBaseAdapter(this, R.layout.talent_list_item,list, this);
		myBaseAdapter.setIConvertView(this);
		mRefreshListView.setAdapter(myBaseAdapter);
		mRefreshRelativeLayout=(PullToRefreshRelativeLayout)findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
	}
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		loadDataSource();
		// refreshFinish is called at once, not when the load ends; the loading prompt covers the
		// wait.
		pullToRefreshLayout.refreshFinish(0);		
	}
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// While a load is still running the request is dropped and pageIndex stays.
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
			// overridePendingTransition after finish sets the exit animation.
			this.finish();			
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	//重写convertView方法
	@Override
	public void ConvertView(final int position, View view,
			final ListItemModel model) {
//=================通过view查找控件====================================================
		TextView mTitleTextView=(TextView)view.findViewById(R.id.mTitleTextView);
		// Called by the adapter for each row to fill view from model; the sex icon is changed only
		// when getSex is "2" and left as it is otherwise.
		mTitleTextView.setText(model.getTrueName());
		ImageView mSexImageView=(ImageView)view.findViewById(R.id.mSexImageView);
		if(mSexImageView!=null){
			if(model.getSex().equals("2")){
				mSexImageView.setImageResource(R.drawable.t_girl);
			}
		}
		TextView mCountTextView=(TextView)view.findViewById(R.id.mCountTextView);
		mCountTextView.setText("兼职"+model.getBmCount()+"次");
		TextView mAgeTextView=(TextView)view.findViewById(R.id.mAgeTextView);
		mAgeTextView.setText(String.valueOf(model.getAge())+"岁");
		TextView mAddressTextView=(TextView)view.findViewById(R.id.mAddressTextView);
		mAddressTextView.setText(model.getMobile());
		Button mTalentInfoButton=(Button)view.findViewById(R.id.mTalentInfoButton);
		mTalentInfoButton.setText("查看");
		mTalentInfoButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the detail screen for a result with request code 0, passing the row's id
				// as JobId and its user id as UserId; without IsVip "1" only an error prompt is
				// shown.
				if(IsVip.equals("1")){
					Intent intent = new Intent();
			        Bundle bundle = new Bundle();
			        bundle.putString("JobId", model.getId());
			        bundle.putString("UserId", model.getUserId());
			        intent.putExtras(bundle);
			        intent.setClass(NewsSignupActivity.this, NewsSignupInfoActivity.class);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
				}else{
					mPromptMessage.ErrorPrompt("只有VIP的企业会员才可以浏览！",2);
				}
			}			
		});
	}
	/**
	 * Runs for any request and result code, so returning from the detail screen, whether an action
	 * finished it or the user backed out, reloads from page 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		pageIndex = 1;
		list.clear();		
		myBaseAdapter.notifyDataSetChanged();
		loadDataSource();
		super.onActivityResult(requestCode, resultCode, data);
	}	
}
