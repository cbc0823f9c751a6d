/*
 * Shows a paged list of people fetched for one id, 20 rows a page, and lets the user pick some of
 * them and send them on to SignActivity. Each load runs on its own background thread and hands its
 * rows to MyHandler on the main thread, which appends them to list and rebuilds every row view
 * from list. The thread field is the shared guard: while it is set, load-more requests are dropped
 * and a refresh is deferred through reload. Selection is read back from the row checkboxes by
 * position, so row view i must stay bound from list item i.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshRelativeLayout.OnRefreshListener;
import com.quaranix.android.widget.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

public class BaoMinPersonActivity extends Activity implements
		OnRefreshListener, OnClickListener {
	public ImageView mBackImageView;
	public LinearLayout mListLinearLayout;
	private CheckBox mAllCheckBox;
	private TextView mSignAllTextView;
	public ImageLoader mImageLoader;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private PullToRefreshScrollView mRefreshScrollView;
	private Context context;
	private PromptMessage mPromptMessage;
	private Thread thread;
	/**
	 * All rows loaded since the last refresh, page after page; BindDataSource draws them in this
	 * order, so list index i is child i of mListLinearLayout.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private MyHandler mHandler = new MyHandler(this);
	private String id = "";
	/**
	 * 1-based page sent to UserListByJobId; a refresh sets it back to 1 and each accepted
	 * load-more adds 1.
	 */
	private int pageIndex = 1;
	/**
	 * AllId and JobId are filled only by GetSelectedPerson, just before they are sent on.
	 */
	private String UnitName = "", AllId = "", JobId = "";
	/** A refresh was asked for while a load ran: that load's rows are dropped and it runs next. */
	private boolean reload = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bao_min_person);
		context = this;
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));

		// Without extras, id and UnitName stay empty strings and the first page is still requested
		// with them.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getString("id");
			UnitName = extras.getString("UnitName");
		}
		initView();	
		loadDataSource();
	}

	private void loadDataSource() {
		// The null check lets only one load run at a time; a refresh that arrives while a load is
		// running is kept in reload, and the handler starts it when that load ends.
		if (thread == null) {
			// Load-more is turned back on before each load; the worker turns it off when a page
			// comes back short.
			mRefreshScrollView.setLoadMore(true);
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));		
			thread = new Thread(new Runnable() {
			
				@Override
				public void run() {
					ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
					try {
						// The handler adds the rows to list, on the main thread.
						_list = BasicDataSource
								.UserListByJobId(id, pageIndex, 20);
						// A short page means nothing follows, e.g. 13 rows back for page 3 ends
						// paging; a full 20 leaves load-more on even if the next page turns out
						// empty.
						if (_list.size() < 20) {
							mRefreshScrollView.setLoadMore(false);
						}
						
					} catch (JSONException e) {
						Log.i("mlog", "loadDataSource异常信息:" + e.getMessage());
					}
					// The message is sent even after a JSONException, with an empty list, so the
					// handler still clears thread and closes the loading prompt.
					mHandler.obtainMessage(0, _list).sendToTarget();
				}
			});
			if(!thread.isAlive()) thread.start();
		} else {
			reload = true;
		}
	}

	private void stopThread() {
		if (thread != null) {
			mHandler.removeCallbacks(thread);
			// The guards in loadDataSource and onLoadMore check only this field; a worker already
			// running is left alone and its message still reaches the handler.
			thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}
		
	private void initView(){
		mAllCheckBox=(CheckBox)findViewById(R.id.mAllCheckBox);
		mAllCheckBox.setOnClickListener(this);
		mSignAllTextView=(TextView)findViewById(R.id.mSignAllTextView);
		mSignAllTextView.setOnClickListener(this);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.mRefreshScrollView);
		mListLinearLayout = (LinearLayout) findViewById(R.id.mListLinearLayout);
	}
	
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Page and list are reset before loadDataSource; if a load is running, e.g. for page 3,
		// the list stays empty, that load's rows are dropped in the handler, and page 1 is fetched
		// next.
		pageIndex = 1;
		list.clear();
		loadDataSource();
		// The pull indicator is closed at once, not when the data arrives; the loading prompt
		// covers the wait.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// While a load is still running the request is dropped and pageIndex stays.
		if (thread == null) {
			pageIndex = pageIndex + 1;
			loadDataSource();
		}
		pullToRefreshLayout
				.loadmoreFinish(0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mSignAllTextView:
			        			      // GetSelectedPerson rebuilds AllId from the checked rows; an
			        			      // empty result means nothing was checked, and only an error
			        			      // prompt is shown.
			        			      GetSelectedPerson();
			        			        if(AllId.equals("")) mPromptMessage.ErrorPrompt("请至少选择一条人员信息", 2);
			        			        else {
			        			        	Log.i("mlog", "AllId:" + AllId);
			        			  			 // The selected users go on as one comma-joined
			        			  			 // UserId, together with the JobId of the last checked
			        			  			 // row.
			        			  			 Intent intent =new Intent();
			       			     			Bundle bundle=new Bundle();
			       			     			bundle.putString("JobId", JobId);
			       			     			bundle.putString("UserId", AllId);
			       			     			bundle.putString("UnitName", UnitName);
		    	     	                	intent.putExtras(bundle);
		    	     	                	intent.setClass(BaoMinPersonActivity.this, SignActivity.class);   
			       			     		    startActivity(intent);
			    	     	                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			        			      }
			break;    
	        case R.id.mAllCheckBox:
	        //SelectedAll or null    
    	     SelectedAllorNull(mAllCheckBox.isChecked());
    	    break;
		default:
			break;
		}
	}
	
	private void SelectedAllorNull(boolean isChecked) {
	
		Log.i("mlog", "list.size():" + mListLinearLayout.getChildCount());
		// Every bound row's checkbox is set to the header box's state; rows without a checkbox are
		// skipped.
		for (int i = 0; i < mListLinearLayout.getChildCount(); i++) {
			View view=mListLinearLayout.getChildAt(i);		
			Log.i("mlog", "i:" + i);
			if(view!=null){
			CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.mCheckBox);	
			if(mCheckBox!=null)	mCheckBox.setChecked(isChecked);
			}
		}
	}
		
	private void GetSelectedPerson(){
		// Checked rows append their user id and a comma, so users 7 and 9 give "7,9,"; JobId is
		// overwritten each time, ends as the last checked row's id, and keeps its old value if
		// none is checked.
		AllId = "";
		for (int i = 0; i < mListLinearLayout.getChildCount(); i++) {
			// The model is looked up by child position, which holds because BindDataSource adds
			// one view per list item in list order.
			final ListItemModel model = list.get(i);
			View view=mListLinearLayout.getChildAt(i);		
			if(view!=null){
			CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.mCheckBox);			
			if(mCheckBox!=null){
				if(mCheckBox.isChecked()){
			        JobId = model.getId();		
			        AllId += model.getUserId() + ",";	
				}
		   }
		}
	  }
	}
	
	private void BindDataSource() {
		// Every call redraws all rows from scratch, so checkbox ticks made before a load are lost.
		mListLinearLayout.removeAllViews();
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		for (final ListItemModel model : list) {
			// Inflating against a throwaway LinearLayout without attaching lets the item layout's
			// parameters be read for a LinearLayout parent.
			View view = mLayoutInflater.inflate(R.layout.person_list_item,
					new LinearLayout(context), false);
			if (view != null) {

				ImageView mImageView = (ImageView) view.findViewById(R.id.mImageView);

				// One ImageLoader is created on first use and reused for all later rows and
				// rebinds.
				if (mImageLoader == null) {
					mImageLoader = new ImageLoader(context);
				}

				// Rows with no image URL keep the layout's default image.
				if (model.getImgUrl() != null && !model.getImgUrl().equals("")) {					
					mImageLoader.DisplayImage(model.getImgUrl(),mImageView, false);
				}
		

				TextView mTitleTextView = (TextView) view.findViewById(R.id.mTitleTextView);
				mTitleTextView.setText(model.getTrueName());

				ImageView mSexImageView = (ImageView) view
						.findViewById(R.id.mSexImageView);
				if (mSexImageView != null) {
					// Only sex "2" changes the icon; any other value leaves the layout's default.
					if (model.getSex().equals("2")) mSexImageView.setImageResource(R.drawable.t_girl);					
				}

				TextView mCountTextView = (TextView) view.findViewById(R.id.mCountTextView);
				mCountTextView.setText("兼职" + model.getBmCount() + "次");
				
				TextView mAgeTextView = (TextView) view.findViewById(R.id.mAgeTextView);
				mAgeTextView.setText(model.getAge() + "岁");
				
				TextView mAddressTextView = (TextView)view.findViewById(R.id.mAddressTextView);
				mAddressTextView.setText(model.getMobile());
				
				Button mTalentInfoButton = (Button) view.findViewById(R.id.mTalentInfoButton);
				// Each row's button sends just that row's ids to SignActivity, regardless of the
				// checkbox selection.
				mTalentInfoButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						   
					     			Intent intent =new Intent();
					     			Bundle bundle=new Bundle();
					     			bundle.putString("JobId", model.getId());
					     			bundle.putString("UserId", model.getUserId());
					     			bundle.putString("UnitName", UnitName);
	     	                	    intent.putExtras(bundle); 
	     	                     	intent.setClass(BaoMinPersonActivity.this, SignActivity.class);	     	                     	
	     	                     	startActivity(intent);
	     	                     	overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				
				mListLinearLayout.addView(view);
			}
		}
	}

	/**
	 * Built as a field initializer while the activity is constructed on the main thread, so
	 * messages from the worker are handled there; the weak reference keeps a pending message from
	 * holding the activity.
	 */
	static class MyHandler extends Handler {
		WeakReference<BaoMinPersonActivity> mActivity;

		public MyHandler(BaoMinPersonActivity activity) {
			mActivity = new WeakReference<BaoMinPersonActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaoMinPersonActivity activity = mActivity.get();
			// the activity may already have been collected
			if (activity == null) {
				super.handleMessage(msg);
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// Clearing the thread field here is what lets the next loadDataSource start; until
			// this message is handled, a load-more is ignored and a refresh waits in reload.
			activity.stopThread();
			// A load that a refresh overtook (reload) adds none of its rows; the refresh starts
			// once they are bound.
			@SuppressWarnings("unchecked")
			ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
			boolean reload = activity.reload;
			if (reload) {
				rows.clear();
			}
			activity.list.addAll(rows);
			activity.BindDataSource();

			// Basic.msg is checked after binding, so any rows that came back are shown alongside
			// the error prompt.
			if (!Basic.msg.equals("")) {
				activity.mPromptMessage.ErrorPrompt(Basic.msg);
			}
			if (reload) {
				activity.reload = false;
				// thread was cleared above, so this call starts the deferred refresh instead of
				// deferring it again.
				activity.loadDataSource();
			}
			super.handleMessage(msg);
		}
	}
}
