/*
 * Shows a paged list fetched with BasicDataSource.Company_WaitPrice, ten rows per request, and
 * loads each page on a background thread. The worker posts its rows to MyHandler. On the main
 * thread the handler closes the loading prompt, clears the thread field, appends the rows to list
 * and refreshes the adapter. The thread field serves as a busy flag: loadDataSource starts work
 * only while it is null, so only one request runs at a time. Pull-to-refresh and any return from
 * PayActivity empty the list and restart at page 1, while load-more advances pageIndex.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.adapter.MyBaseAdapter.IConvertView;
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

public class WaitSalaryActivity extends Activity implements
		OnRefreshListener, OnClickListener, IConvertView {

	public ImageView mBackImageView; // 返回按钮

	private PromptMessage mPromptMessage;

	private PullToRefreshListView mRefreshListView;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	public MyBaseAdapter myBaseAdapter = null;
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private Thread thread;
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * One-based page number passed to Company_WaitPrice. Refresh and onActivityResult reset it to
	 * 1, and onLoadMore raises it.
	 */
	public int pageIndex = 1; // 列表页加载控制

	/**
	 * Holds the activity only through a weak reference, so a queued message does not keep a
	 * finished activity alive. A message that arrives after the activity is collected is passed to
	 * the base handler and nothing else.
	 */
	static class MyHandler extends Handler {
		WeakReference<WaitSalaryActivity> mActivity;

		public MyHandler(WaitSalaryActivity activity) {
			mActivity = new WeakReference<WaitSalaryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WaitSalaryActivity theActivity = mActivity.get();
			if (theActivity == null) {
				super.handleMessage(msg);
				return;
			}
			theActivity.mPromptMessage.CloseLoadingRelativeLayout();
			// Clearing the thread field here is what lets the next refresh or load-more start a
			// request.
			theActivity.stopThread();
			@SuppressWarnings("unchecked")
			ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
			// Rows are appended, not replaced, so page 2 follows page 1. Callers that want a fresh
			// list clear it before loading.
			theActivity.list.addAll(rows);
			theActivity.myBaseAdapter.notifyDataSetChanged();
			// Basic.msg is checked after the rows are shown. A non-empty value is displayed as an
			// error, and the rows just received stay on screen.
			if (!Basic.msg.equals(""))
				theActivity.mPromptMessage.ErrorPrompt(Basic.msg); // 提示报错信息
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.activity_wait_salary);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		initView();
		loadDataSource();
	}

	/**
	 * 数据加载
	 */
	private void loadDataSource() {
		// A call made while a load is running does nothing and queues no second request.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
					try {
						// The handler adds the rows to list, on the main thread.
						_list = BasicDataSource.Company_WaitPrice(pageIndex, 10);
					} catch (JSONException e) {
						Log.i("mlog", "loadDataSource异常信息:"+e.getMessage());
					}
					// Runs even after a JSONException. In that case the empty list is sent, so the
					// handler still closes the prompt and clears thread.
					mHandler.obtainMessage(0, _list).sendToTarget();
				}
			});
			if (!thread.isAlive())
				thread.start();
		}
	}

	private void stopThread() {
		if (thread != null) {
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		// stopThread does not interrupt the worker; it only drops the reference held in the thread
		// field.
		stopThread();
		super.onDestroy();
	}

	/**
	 * 页面控件声明
	 */
	private void initView() {
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mRefreshListView);
		mRefreshListView.setLoadMore(false);

		myBaseAdapter = new MyBaseAdapter(WaitSalaryActivity.this,
				R.layout.list_item, list, this);
		myBaseAdapter.setIConvertView(this);
		mRefreshListView.setAdapter(myBaseAdapter);

		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Clearing and notifying before the load empties the screen at once. If a load is still
		// running, loadDataSource returns without starting one, and only that earlier load's rows
		// refill the list.
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		loadDataSource();
		// refreshFinish is called straight away rather than when the data arrives; the loading
		// prompt covers the wait.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// While a load is still running the request is dropped and pageIndex stays.
		if (thread == null) {
			// Example: while showing page 3, a pull-up requests page 4 and its ten rows are
			// appended below the first thirty.
			pageIndex = pageIndex + 1;
			loadDataSource();
		}
		pullToRefreshLayout.loadmoreFinish(0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 列表适配器
	 */

	@Override
	public void ConvertView(int position, View convertView,
			final ListItemModel model) {

		TextView mTitleTextView = (TextView) convertView
				.findViewById(R.id.mTitleTextView);
		mTitleTextView.setText(model.getTitle());
		
		TextView mPriceTextView = (TextView) convertView
				.findViewById(R.id.mPriceTextView);
		mPriceTextView.setText(model.getUnitName());
		
		TextView mTimeTextView = (TextView) convertView
				.findViewById(R.id.mTimeTextView);
		mTimeTextView.setText(model.getCreatedt());

		TextView mAddressTextView = (TextView) convertView
				.findViewById(R.id.mAddressTextView);
		mAddressTextView.setText(model.getAddress());

		LinearLayout mListItemLinearLayout = (LinearLayout) convertView
				.findViewById(R.id.mListItemLinearLayout);
		mListItemLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The row's id is passed to PayActivity under the key "id". Request code 0
						// brings control back to onActivityResult.
						bundle.putString("id", model.getId());
						intent.putExtras(bundle);
						intent.setClass(WaitSalaryActivity.this, PayActivity.class);
						startActivityForResult(intent, 0);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any return from the launched activity, whatever its resultCode, reloads the whole list
		// from page 1.
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		pageIndex = 1;
		loadDataSource();
		super.onActivityResult(requestCode, resultCode, data);
	}

}
