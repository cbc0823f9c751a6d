/*
 * Lists the user's entries returned by BasicDataSource.myBaoMing page by page and opens
 * WaitSalaryInfoActivity for a tapped entry. loadDataSource fetches the page pageIndex on a worker
 * thread and sends the rows to MyHandler, which appends them to list on the main thread and
 * refreshes the adapter. Pull-to-refresh resets to page 1 and clears the list, while load-more
 * advances the page. A single thread field allows one load at a time and is cleared by the handler
 * on each reply.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MyWaitBalanceActivity extends Activity implements PullToRefreshRelativeLayout.OnRefreshListener, View.OnClickListener, MyBaseAdapter.IConvertView {

	public MyBaseAdapter myBaseAdapter = null;
	private PullToRefreshListView mRefreshListView;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	/**
	 * Backing list shared with the adapter; it is changed only on the main thread, in the handler
	 * and in onRefresh.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private Thread thread;

	public Context context;
	private PromptMessage mPromptMessage;
	private MyHandler mHandler = new MyHandler(this);

	public ImageView mBackImageView;
	public ImageLoader mImageLoader = null;

	/**
	 * Each request asks for 20 rows; pageIndex starts at 1 and is read by the worker when it runs.
	 */
	private int pageSize = 20, pageIndex = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_wait_balance);
		View view = findViewById(R.id.mPromprMessage);
		context = this;
		mPromptMessage = new PromptMessage(view);
		initView();
		loadDataSource();
	}

	private void loadDataSource() {
		// While a load is running, a further call starts nothing.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
					try {
						// On JSONException, _list stays empty, so the handler appends no rows but
						// still closes the prompt.
						_list = BasicDataSource.myBaoMing(pageIndex, pageSize, 3);
					} catch (JSONException e) {
						Log.i("mlog", "loadDataSource异常信息:" + e.getMessage());
					}
					// Sends what=0 with the page's rows as obj to the handler.
					mHandler.obtainMessage(0, _list).sendToTarget();
				}
			});

			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	static class MyHandler extends Handler {
		WeakReference<MyWaitBalanceActivity> mActivity;

		public MyHandler(MyWaitBalanceActivity activity) {
			mActivity = new WeakReference<MyWaitBalanceActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			final MyWaitBalanceActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// Clears thread so the next refresh or load-more can start a request.
			activity.stopThread();
			// The load's rows are added to the adapter's list here, on the main thread.
			@SuppressWarnings("unchecked")
			ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
			activity.list.addAll(rows);
			activity.myBaseAdapter.notifyDataSetChanged();
			// A non-empty Basic.msg is shown as an error after the rows are added.
			if (!Basic.msg.equals("")) {
				activity.mPromptMessage.ErrorPrompt(Basic.msg);
			}
			super.handleMessage(msg);
		}
	}

	private void stopThread() {
		if (thread != null) {
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}

	private void initView() {
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mRefreshListView);
		mRefreshListView.setLoadMore(false);
		// Passing this as the IConvertView makes the adapter call ConvertView to bind each row of
		// list.
		myBaseAdapter = new MyBaseAdapter(this, R.layout.list_item, list, this);
		myBaseAdapter.setIConvertView(this);
		mRefreshListView.setAdapter(myBaseAdapter);

		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// The list is cleared before the load so page 1 is not appended after old rows.
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		loadDataSource();
		// Called at once, not when the data arrives; the loading prompt stays up until the handler
		// runs.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// The next page's rows are appended after the rows already shown.
		pageIndex++;
		loadDataSource();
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

	@Override
	public void ConvertView(int position, View view, final ListItemModel model) {
		TextView mTitleTextView = (TextView) view.findViewById(R.id.mTitleTextView);
		mTitleTextView.setText(model.getTitle());
		TextView mPriceTextView = (TextView) view.findViewById(R.id.mPriceTextView);
		mPriceTextView.setText(model.getUnitName());
		TextView mTimeTextView = (TextView) view.findViewById(R.id.mTimeTextView);
		mTimeTextView.setText(model.getCreatedt());
		TextView mAddressTextView = (TextView) view.findViewById(R.id.mAddressTextView);
		mAddressTextView.setText(model.getAddress());

		LinearLayout mListItemLinearLayout = (LinearLayout) view.findViewById(R.id.mListItemLinearLayout);
		// model is final, so each row's listener opens WaitSalaryInfoActivity with that row's own
		// id.
		mListItemLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", model.getId());
				intent.putExtras(bundle);
				intent.setClass(MyWaitBalanceActivity.this, WaitSalaryInfoActivity.class);
				MyWaitBalanceActivity.this.startActivity(intent);
				MyWaitBalanceActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
}
