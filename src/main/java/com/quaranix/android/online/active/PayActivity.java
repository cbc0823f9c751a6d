/*
 * Lists rows from BasicDataSource.WaitSettlementUserListByJobId for the JobId passed in the
 * Intent, 20 per page, in a pull-to-refresh list, and sends pay requests with CompanyUserPayday
 * for one row or CompanyUserPaydayAll for the whole job. Loads and pay requests all run on a
 * background Thread stored in one field and report to MyHandler, which tells them apart by
 * msg.what. That shared field makes the work exclusive: a load asked for while anything runs is
 * put off through reload, while pay clicks and load-more are dropped. A successful pay reloads the
 * list from page 1 a second later.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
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
import org.json.JSONObject;

public class PayActivity extends Activity implements OnRefreshListener,OnClickListener ,MyBaseAdapter.IConvertView{
  /**
   * 适配器
   */
  public MyBaseAdapter myBaseAdapter = null;
  /**
   * 返回
   */
  public ImageView mBackImageView;
  /**
   * 保存
   */
  public ImageView mSaveImageView;
  /**
   * 刷新控件
   */
  private PullToRefreshRelativeLayout mRefreshRelativeLayout;
  // 声明ListView刷新控件
  private PullToRefreshListView mRefreshListView;
  /**
   * *声明具体数据源
   */ 
  ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
  /**
   * 提示
   */
  private PromptMessage mPromptMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay);
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		
		// JobId comes from the "id" extra and is sent with every load and pay request, so it is
		// read before loadDataSource.
		Bundle bundle = this.getIntent().getExtras(); 
		JobId = bundle.getString("id");
		
		initView();
		loadDataSource();
	}
	
	private String JobId = "";
    /**
     * 1-based page number; onLoadMore increments it, and refresh and a successful pay set it back
     * to 1.
     */
    public int pageIndex = 1;
	/** A refresh was asked for while a load or pay request ran: it runs when that one ends. */
	private boolean reload=false;
	/**
	 * Starts a load only when thread is free; otherwise it raises reload, which MyHandler acts on
	 * when the running load or pay request ends.
	 */
	final void loadDataSource(){
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				public void run() {
					ArrayList<ListItemModel> _list=new ArrayList<ListItemModel>();
					try {
						// The handler adds the rows to list, and turns load-more off after a
						// short page, on the main thread.
						_list = BasicDataSource.WaitSettlementUserListByJobId(JobId,pageIndex,20);
					} catch (JSONException e) {
						Log.i("mlog", "loadDataSource异常信息:"+e.getMessage());
					}	
					// Sent on failure too, carrying the empty list, so the handler always clears
					// thread; with no reload pending, that empty page also turns load-more off.
					mHandler.obtainMessage(MSG_DATA_DOWNLOAD_SUCCESS, _list).sendToTarget();
				} 
			});  
			if(!thread.isAlive())  
				thread.start();
		} else {
			reload=true;
		}
	}
	/**
	 * The two message codes let one handler serve both loads and pay requests.
	 */
	private static final int MSG_DATA_DOWNLOAD_SUCCESS = 0;
	// 发薪请求的结果
	private static final int MSG_PAY_RESULT = 1;

	/**
	 * Shared by loadDataSource, Pay and PayAll; while any of them runs, the others are turned
	 * away, loadDataSource by raising reload.
	 */
	private Thread thread;
	private void stopThread() {
		if (thread != null) {
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Bound to the main thread where the field is built; the WeakReference lets a finished
	 * activity be collected, and a message arriving after that is ignored.
	 */
	static class MyHandler extends Handler {
		WeakReference<PayActivity> mActivity;
		public MyHandler(PayActivity activity) {
			mActivity = new WeakReference<PayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PayActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// thread is cleared before either reload below, so loadDataSource finds it free and
			// starts instead of only setting reload.
			activity.stopThread();
			// A refresh asked for while this load or pay request ran (reload) starts after the
			// switch; the rows of a load it overtook are dropped.
			boolean reload = activity.reload;
			JSONObject json;
			switch (msg.what) {
			case MSG_DATA_DOWNLOAD_SUCCESS:
				@SuppressWarnings("unchecked")
				ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
				// Rows from a load that a refresh overtook are dropped and load-more is left as it
				// was; otherwise a short page, e.g. 13 rows, turns load-more off, and 20 rows keep
				// it on.
				if (reload) {
					rows.clear();
				} else if (rows.size()<20) {
					activity.mRefreshListView.setLoadMore(false);
				}
				activity.list.addAll(rows);
				activity.myBaseAdapter.notifyDataSetChanged();
				break;
			case MSG_PAY_RESULT:
				String result = msg.obj.toString();
				try {
					json = new JSONObject(result);
					// On "yes" the success prompt is shown and, 1000 ms later on the main thread,
					// the list is emptied and reloaded from page 1; if a load is running by then,
					// loadDataSource only raises reload.
					if (json.getString("state").equals("yes")){
						activity.mPromptMessage.LoadingPrompt(true, "发薪成功!");
						Handler handler = new Handler();         
						Runnable runnable = new Runnable() {
						    @Override 
						    public void run() {
								activity.pageIndex = 1;
								activity.list.clear();
								activity.myBaseAdapter.notifyDataSetChanged();
								activity.loadDataSource();
						}
						}; 
						handler.postDelayed(runnable, 1000);
					}else {
						activity.mPromptMessage.ErrorPrompt(json.getString("errorMsg"));
					}
					// Checked after either branch, so a non-empty Basic.msg is shown after the
					// success prompt or "errorMsg".
					if (!Basic.msg.equals("")){// 输出提示信息
						activity.mPromptMessage.ErrorPrompt(Basic.msg);
					}
				} catch (Exception e) {
					// A reply that is not JSON, such as the "" sent after a failed request, or one
					// missing "state" or "errorMsg", ends here with only the loading prompt
					// closed.
					e.printStackTrace();
				}
				 
				break;
			default:
				break;
			}
			// Example: a pull to refresh during a pay request clears list and raises reload; when
			// the pay result arrives, the refresh's load starts here.
			if (reload) {
				activity.reload = false;
				activity.loadDataSource();
			}
			super.handleMessage(msg);
		}
	}
	@Override
	protected void onDestroy() {
		// Clears the busy flag; the running worker is not interrupted.
		stopThread();
		super.onDestroy();

	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
        
		mSaveImageView = (ImageView) findViewById(R.id.mSaveImageView);
		mSaveImageView.setOnClickListener(this);		
		
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mRefreshListView);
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
		pullToRefreshLayout.refreshFinish(0);		
	}
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// While a load or pay request is still running the request is dropped and pageIndex stays.
		if (thread == null) {
			pageIndex++;
			loadDataSource();
		}
		pullToRefreshLayout.loadmoreFinish(0);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mBackImageView:
			// Result code 0 is set before finish so the caller receives it.
			setResult(0);
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// PayAll sends JobId alone, with no row id.
		case R.id.mSaveImageView:
			PayAll();
			break;
		}
	}
	//重写convertView方法
	@Override
	public void ConvertView(int position, View view,final ListItemModel model) {
//=================通过view查找控件====================================================
		TextView mTitleTextView=(TextView)view.findViewById(R.id.mTitleTextView);
		// Fills each row as NewsSignupActivity does, but labels the button for paying and binds it
		// to Pay with that row's own id, captured through the final model.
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
		mTalentInfoButton.setText("发 薪");
		mTalentInfoButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Pay(model.getId());
			}			
		});
	}	
	/**
	 * Starts a pay request for one row when thread is free; a click while a load or another pay
	 * request runs is ignored. The reply is sent as MSG_PAY_RESULT.
	 */
	public void Pay(final String id) {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					String str = "";
					try {
						str = BasicDataSource.CompanyUserPayday(JobId,id);
					} catch (JSONException e) {
						// On failure str stays "" and MyHandler's JSON parse fails into its catch.
						Log.i("mlog", "loadDataSource异常信息:"+e.getMessage());
					}	
					msg.obj = str;
					msg.what = MSG_PAY_RESULT;
					mHandler.sendMessage(msg);
				} 
			});  
			if(!thread.isAlive())  
				thread.start();
		}
	}
	/**
	 * Same as Pay, but calls CompanyUserPaydayAll with JobId alone.
	 */
	public void PayAll() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					String str = "";
					try {
						str = BasicDataSource.CompanyUserPaydayAll(JobId);
					} catch (JSONException e) {
						Log.i("mlog", "loadDataSource异常信息:"+e.getMessage());
					}	
					msg.obj = str;
					msg.what = MSG_PAY_RESULT;
					mHandler.sendMessage(msg);
				} 
			});  
			if(!thread.isAlive())  
				thread.start();
		}
	}
}
