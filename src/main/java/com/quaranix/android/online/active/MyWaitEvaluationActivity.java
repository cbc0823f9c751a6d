/*
 * Lists records that myBaseAdapter receives from myBaoMing with status 4, and opens
 * MyWaitEvaluationInfoActivity for a tapped row. onResume and pull-to-refresh both reset to page
 * 1, clear the shared list and start a worker. The worker posts its rows as message 0 to
 * MyHandler, which appends them on the main thread and clears the thread field. That field is the
 * busy flag, so a call to loadDataSource made while a load runs starts nothing. Load-more keeps
 * the rows already shown and moves pageIndex forward.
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

//待评价
public class MyWaitEvaluationActivity extends Activity implements PullToRefreshRelativeLayout.OnRefreshListener,
		View.OnClickListener, MyBaseAdapter.IConvertView {

	public ImageView mBackImageView;

	private PullToRefreshRelativeLayout mRefreshRelativeLayout;// 下拉加载
	private PullToRefreshListView mRefreshListView;

	public MyBaseAdapter myBaseAdapter = null;
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();

	private PromptMessage mPromptMessage;
	private MyHandler mHandler = new MyHandler(this);
	public Context context;

	private int pageSize = 20;
	/**
	 * onResume and onRefresh reset this to 1 and onLoadMore increments it; the worker reads it
	 * when its run method executes. With pageSize 20, the first request asks for page 1 of 20
	 * rows.
	 */
	private int pageIndex = 1;

	/**
	 * Non-null while a fetch is in flight; it is reset by stopThread, which the handler calls when
	 * the rows arrive.
	 */
	private Thread thread;

	public ImageLoader mImageLoader = null;

	static class MyHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while a message is still queued;
		 * handleMessage then does nothing.
		 */
		WeakReference<MyWaitEvaluationActivity> mActivity;

		public MyHandler(MyWaitEvaluationActivity activity) {
			mActivity = new WeakReference<MyWaitEvaluationActivity>(activity);
		}

		/**
		 * Runs on the main thread after the worker finishes. It closes the prompt, frees the busy
		 * flag, appends the worker's rows to the list and redraws them.
		 */
		@Override
		public void handleMessage(Message msg) {
			MyWaitEvaluationActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			@SuppressWarnings("unchecked")
			ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
			activity.list.addAll(rows);
			activity.myBaseAdapter.notifyDataSetChanged();
			// The error text comes from the static Basic.msg, not from the message, and is shown
			// after the rows have been appended.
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
		setContentView(R.layout.activity_my_wait_evaluation);
		// No load is started here; onResume always follows onCreate and does the first fetch, so
		// start-up does not fetch twice.
		context = this;
		// This must exist before onResume, because loadDataSource shows the loading prompt through
		// it.
		mPromptMessage = new PromptMessage(this.findViewById(R.id.mPromprMessage));
		initView();
	}

	@Override
	protected void onResume() {
		// The reset runs on every resume, including each return from the detail screen. Because
		// the handler appends, clearing is what keeps rows from repeating: with 20 rows shown, a
		// resume empties the list and the new page 1 brings it back to 20, not 40.
		pageIndex = 1;
		list.clear();
		// Notifying right after the clear draws the empty list before the new rows arrive.
		myBaseAdapter.notifyDataSetChanged();
		loadDataSource();
		super.onResume();
	}

	// 数据源
	private void loadDataSource() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false,
					MyWaitEvaluationActivity.this.getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// On a JSONException this empty list is posted, so the prompt still closes and
					// the busy flag is still freed.
					ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
					try {
						// Status 4 selects the records awaiting a personal evaluation. The handler
						// appends the rows to the shared list.
						_list = BasicDataSource
								.myBaoMing(pageIndex, pageSize, 4);//待个人评价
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

	private void stopThread() {
		if (thread != null) {
			// Only the field is cleared; a running worker is not stopped and still posts its rows.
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
		// Load-more is switched off on the list view itself, separately from the onLoadMore
		// callback below.
		mRefreshListView.setLoadMore(false);
		myBaseAdapter = new MyBaseAdapter(this, R.layout.list_item, list, this);
		myBaseAdapter.setIConvertView(this);
		mRefreshListView.setAdapter(myBaseAdapter);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) this
				.findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		loadDataSource();
		// The indicator is closed right after the worker is started, not when its rows arrive.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// The list is not cleared here, so the handler appends the next batch after the rows
		// already shown.
		loadDataSource();
		pageIndex++;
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

		// The listener is replaced on each bind with one that captures this row's model, so
		// recycled views open the right record.
		mListItemLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Only the id crosses to the detail screen, under the key "id".
				bundle.putString("id", model.getId());
				intent.putExtras(bundle);
				intent.setClass(MyWaitEvaluationActivity.this,
						MyWaitEvaluationInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			}
		});
	}
}
