/*
 * Shows a pickable list of areas whose parent id is "0". onCreate starts one worker thread that
 * fetches them through BasicDataSource, and MyHandler appends the rows to the list the adapter
 * reads. MyBaseAdapter calls back into ConvertView for each row. ConvertView fills the row's text
 * and makes a tap record the area in Basic.AreaID, broadcast it as "action.refresh" with its id
 * and name, and close the screen. Both pull-to-refresh gestures end at once without fetching
 * again.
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
import android.widget.TextView;

import com.quaranix.android.adapter.MyBaseAdapter;
import com.quaranix.android.adapter.MyBaseAdapter.IConvertView;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;
import com.quaranix.android.online.data.Basic;
import com.quaranix.android.online.data.BasicDataSource;
import com.quaranix.android.widget.PullToRefreshListView;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshRelativeLayout.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

public class AreaActivity extends Activity implements
		OnRefreshListener, OnClickListener, IConvertView {
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	public MyBaseAdapter myBaseAdapter = null;
	private PromptMessage mPromptMessage;
	public ImageView mBackImageView;
	private PullToRefreshListView mRefreshListView;
	/**
	 * Set while the fetch is pending; loadCityArea starts nothing while it is non-null, and
	 * MyHandler clears it through stopThread.
	 */
	private Thread thread;
	/**
	 * The adapter reads this same list instance. The handler appends the worker's rows to it on the
	 * main thread and then calls notifyDataSetChanged.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_area);
		this.mPromptMessage = new PromptMessage(this.findViewById(R.id.mPromprMessage));
		this.initView();
		// Runs once per creation and after initView, so the adapter and its list exist before
		// MyHandler adds rows to them.
		this.loadCityArea();
	}

	private void loadCityArea() {
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));

			thread = new Thread(new Runnable() {
				public void run() {
					// If the fetch throws JSONException, this empty list is what gets sent, so the
					// handler appends nothing and the screen shows an empty list with the loading
					// prompt closed.
					ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
					try {
						// The handler appends these rows, not replaces, so calling this again
						// would duplicate rows.
						_list = BasicDataSource
								.GetAreaListByPId("0");
					} catch (JSONException e) {
						Log.i("mlog", "loadCityArea异常信息:" + e.getMessage());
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
		this.mBackImageView = (ImageView) this
				.findViewById(R.id.mBackImageView);
		this.mBackImageView.setOnClickListener(this);
		this.mRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.mRefreshListView);
		this.mRefreshListView.setLoadMore(false);
		// The adapter is built over the same list field and, through setIConvertView, uses this
		// activity to fill each area_item row.
		this.myBaseAdapter = new MyBaseAdapter(this, R.layout.area_item, list,
				this);
		this.myBaseAdapter.setIConvertView(this);
		this.mRefreshListView.setAdapter(this.myBaseAdapter);
		this.mRefreshRelativeLayout = (PullToRefreshRelativeLayout) this
				.findViewById(R.id.mRefreshRelativeLayout);
		this.mRefreshRelativeLayout.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// Ends the pull at once with status 0 and reloads nothing, since the areas are fetched
		// only from onCreate.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		pullToRefreshLayout.loadmoreFinish(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView:
			this.finish();
			// Called after finish so the closing screen uses the push_left animations instead of
			// the default transition.
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		}
	}

	@Override
	public void ConvertView(int position, View convertView, final ListItemModel itemModel) {
		// Views are looked up again on each bind and the listener is replaced each time, so a
		// recycled row view sends the item it currently shows.
		Vector vector = new Vector(convertView);
		TextView mTextView = vector.getTextView();
		mTextView.setText(itemModel.getName());
		mTextView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Stores the choice in shared state before broadcasting, so code reading
				// Basic.AreaID sees the new id without needing the broadcast extras.
				Basic.AreaID=itemModel.getId();
				Intent intent = new Intent("action.refresh");
				Bundle bundle = new Bundle();
				bundle.putString("AreaID", itemModel.getId());
				bundle.putString("AreaName", itemModel.getName());
				intent.putExtras(bundle);
				AreaActivity.this.sendBroadcast(intent);
				AreaActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		return;
	}

	static class MyHandler extends Handler {
		WeakReference<AreaActivity> mActivity;

		public MyHandler(AreaActivity activity) {
			mActivity = new WeakReference<AreaActivity>(activity);
		}

		public void handleMessage(Message msg) {
			AreaActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			// Clears the loading prompt and the thread field before touching the list; the null
			// check above drops the reply once the activity has been collected.
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			// The rows reach the adapter's list here, on the main thread.
			@SuppressWarnings("unchecked")
			ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
			activity.list.addAll(rows);
			activity.myBaseAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	}
}
