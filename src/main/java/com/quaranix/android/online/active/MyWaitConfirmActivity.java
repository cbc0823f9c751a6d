/*
 * Shows a list of records that myBaoMing returns for argument 1, and opens MessageInfoActivity for
 * a tapped row. onCreate builds the views and starts one background load. The worker fetches page
 * pageIndex of pageSize rows and posts them as message 0 to MyHandler, which appends them to the
 * list the adapter shares and redraws it. The thread field serves as a busy flag: loadDataSource
 * starts nothing while it is set, and the handler clears it when the rows arrive. Pull-to-refresh
 * and load-more only close their indicators, so onCreate is the only caller that loads data.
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

public class MyWaitConfirmActivity extends Activity implements PullToRefreshRelativeLayout.OnRefreshListener,
		View.OnClickListener, MyBaseAdapter.IConvertView {

	public ImageView mBackImageView;

	private PullToRefreshRelativeLayout mRefreshRelativeLayout;// 下拉加载
	private PullToRefreshListView mRefreshListView;

	public MyBaseAdapter myBaseAdapter = null;
	/**
	 * Backing list handed to MyBaseAdapter in initView; in this screen only the handler adds to
	 * it, on the main thread, and it notifies the adapter after each change.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();

	private PromptMessage mPromptMessage;
	private MyHandler mHandler = new MyHandler(this);
	public Context context;

	/**
	 * Neither paging field is ever changed here, so every load asks for page 1 of 20 rows.
	 */
	private int pageSize = 20;

	private int pageIndex = 1;

	/**
	 * Set while a fetch is running and reset by stopThread; loadDataSource checks it so that only
	 * one worker runs at a time.
	 */
	private Thread thread;

	public ImageLoader mImageLoader = null;

	static class MyHandler extends Handler {
		/**
		 * Only a weak reference is held, so a queued message does not keep the activity reachable;
		 * handleMessage returns early once the activity has been collected.
		 */
		WeakReference<MyWaitConfirmActivity> mActivity;

		public MyHandler(MyWaitConfirmActivity activity) {
			mActivity = new WeakReference<MyWaitConfirmActivity>(activity);
		}

		/**
		 * Runs on the main thread after the worker posts message 0. It hides the loading prompt
		 * and clears the thread field so a later load can start. It then appends the rows the
		 * worker sent and redraws them.
		 */
		@Override
		public void handleMessage(Message msg) {
			MyWaitConfirmActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			@SuppressWarnings("unchecked")
			ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
			activity.list.addAll(rows);
			activity.myBaseAdapter.notifyDataSetChanged();
			// Basic.msg is a static value read here rather than carried in the message; any
			// non-empty text is shown as an error after the rows are added.
			if (!Basic.msg.equals("")) {
				activity.mPromptMessage.ErrorPrompt(Basic.msg);
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_wait_confirm);
		mPromptMessage = new PromptMessage(this.findViewById(R.id.mPromprMessage));
		context = this;
		// initView must come before the first load so that myBaseAdapter exists when the handler
		// notifies it.
		initView();
		loadDataSource();
	}

	// 数据源
	private void loadDataSource() {
		// A call made while a worker is still running is ignored, not queued.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false,
					MyWaitConfirmActivity.this.getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// If the fetch throws JSONException, this empty list is what gets posted, so
					// the handler still closes the prompt and frees the busy flag.
					ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
					try {
						// The third argument selects which records myBaoMing returns; this screen
						// passes 1. The handler appends the results to the list, not swaps them
						// in, so callers clear it first when they need a fresh page.
						_list = BasicDataSource
								.myBaoMing(pageIndex, pageSize, 1);
					} catch (JSONException e) {
						Log.i("mlog", "loadDataSource异常信息:" + e.getMessage());
					}
					mHandler.obtainMessage(0, _list).sendToTarget();
				}
			});
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * Clearing the field frees the busy flag but does not interrupt a worker that is already
	 * running; that worker's message is still posted.
	 */
	private void stopThread() {
		if (thread != null) {
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}

	private void initView() {
		mBackImageView = (ImageView) this.findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);
		mRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.mRefreshListView);
		mRefreshListView.setLoadMore(false);
		myBaseAdapter = new MyBaseAdapter(this, R.layout.list_item, list, this);
		myBaseAdapter.setIConvertView(this);
		mRefreshListView.setAdapter(myBaseAdapter);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) this
				.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
	}

	/**
	 * Both callbacks report code 0 at once without fetching, so the list keeps what onCreate
	 * loaded.
	 */
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		pullToRefreshLayout.loadmoreFinish(0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mBackImageView:
			this.finish();
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		}
	}

	/**
	 * MyBaseAdapter calls this for each row of list_item; the four text views are filled from the
	 * model at that position, and the price view gets getUnitName.
	 */
	@Override
	public void ConvertView(int position, View view, final ListItemModel model) {
		TextView mTitleTextView = (TextView) view
				.findViewById(R.id.mTitleTextView);
		mTitleTextView.setText(model.getTitle());

		TextView mPriceTextView = (TextView) view
				.findViewById(R.id.mPriceTextView);
		mPriceTextView.setText(model.getUnitName());
		TextView mTimeTextView = (TextView) view
				.findViewById(R.id.mTimeTextView);
		mTimeTextView.setText(model.getCreatedt());
		TextView mAddressTextView = (TextView) view
				.findViewById(R.id.mAddressTextView);
		mAddressTextView.setText(model.getAddress());

		LinearLayout mListItemLinearLayout = (LinearLayout) view
				.findViewById(R.id.mListItemLinearLayout);

		// A new listener is set on every bind and captures this row's model, so a reused view
		// opens the record it currently shows.
		mListItemLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The detail screen gets only the record id, under the key "id".
				bundle.putString("id", model.getId());
				intent.putExtras(bundle);
				intent.setClass(MyWaitConfirmActivity.this,
						MessageInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
	}

}
