/*
 * Shows a paged list of people for one job, given by the "id" extra, and opens the rating screen
 * for any of them. loadDataSource fetches one page on a background thread. MyHandler then appends
 * the rows to the shared list on the UI thread and refreshes the adapter, which draws each row
 * through ConvertView. Pull-to-refresh, load-more and a return from the rating screen all work on
 * the same pageIndex and list. The thread field is the busy flag that keeps only one load running
 * at a time.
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
import com.quaranix.android.adapter.MyBaseAdapter.IConvertView;
import com.quaranix.android.lib.PromptMessage;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.data.BasicDataSource;
import com.quaranix.android.widget.PullToRefreshListView;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshRelativeLayout.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 我发布的职位中评价人才的列表
 * 
 */
public class EvaluationForCompanyActivity extends Activity implements
		OnRefreshListener, OnClickListener, IConvertView {

	private PullToRefreshListView mRefreshListView;
	public MyBaseAdapter myBaseAdapter = null;
	/**
	 * Only the UI thread changes this list: the handler adds to it, while onRefresh and
	 * onActivityResult clear it.
	 */
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private PromptMessage mPromptMessage;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Non-null while a page load runs; loadDataSource and onLoadMore skip their work while it is
	 * set.
	 */
	private Thread thread;
	private int pageSize = 20;
	/**
	 * The 1-based page number sent with each load. onLoadMore advances it, and it is reset to 1
	 * whenever the list is rebuilt.
	 */
	private int pageIndex = 1;
	/**
	 * Stays "" when there are no extras, but becomes null when extras exist without an "id" key,
	 * since Bundle.getString returns null for a missing key.
	 */
	private String JobId = "";
	public ImageView mBackImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_evaluation_for_company);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			JobId = bundle.getString("id");
		}
		initView();

		// The first page is requested only after initView, because the handler calls
		// notifyDataSetChanged on myBaseAdapter.
		loadDataSource();

	}

	/**
	 * Fetches one page, which the handler appends to list; callers reset pageIndex and clear list
	 * when they want a fresh first page.
	 */
	private void loadDataSource() {

		// A load already in flight makes this a no-op; its page then fills the list.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
					try {
						// The rows go to the handler, which appends them to list on the UI thread
						// just before notifyDataSetChanged.
						_list = BasicDataSource
								.CompanyWaitComentBaoMing(JobId, pageIndex,
										pageSize);
					} catch (JSONException e) {
						Log.i("mlog", "loadDataSource异常信息:" + e.getMessage());
					}
					// Sent even after a JSONException, so the loading prompt always closes (with no
					// rows then).
					mHandler.obtainMessage(0, _list).sendToTarget();
				}
			});
			// A newly created thread is never alive, so this always starts it.
			if (!thread.isAlive()) {
				thread.start();
			}
		}

	}

	private void stopThread() {
		if (thread != null) {
			this.mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	static class MyHandler extends Handler {
		WeakReference<EvaluationForCompanyActivity> mActivity;

		public MyHandler(EvaluationForCompanyActivity activity) {
			mActivity = new WeakReference<EvaluationForCompanyActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			EvaluationForCompanyActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			// Clearing thread here re-enables loadDataSource and onLoadMore for the next page or
			// refresh.
			activity.stopThread();
			@SuppressWarnings("unchecked")
			ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
			// An empty page, such as the one sent after a JSONException, adds nothing but still
			// refreshes the adapter.
			activity.list.addAll(rows);
			activity.myBaseAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onDestroy() {
		stopThread();
		super.onDestroy();
	}

	private void initView() {
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mRefreshListView);
		mRefreshListView.setLoadMore(false);
		myBaseAdapter = new MyBaseAdapter(this, R.layout.talent_list_item,
				list, this);
		// Registers this activity as the row binder, so each visible row is filled in by
		// ConvertView.
		myBaseAdapter.setIConvertView(this);
		mRefreshListView.setAdapter(myBaseAdapter);

		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout) {
		list.clear();
		// The adapter is notified right after the clear so that stale rows are not shown while
		// page 1 loads.
		myBaseAdapter.notifyDataSetChanged();
		pageIndex = 1;
		loadDataSource();
		// The pull indicator is released at once, not when the data arrives.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout) {
		// While a load is still running the request is dropped and pageIndex stays.
		if (thread == null) {
			// For example, after the first page the next pull asks for pageIndex 2 with the same
			// pageSize of 20.
			pageIndex++;
			loadDataSource();
		}
		pullToRefreshLayout.loadmoreFinish(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mBackImageView: // 返回
			this.finish();
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void ConvertView(final int position, View view,
			final ListItemModel model) {
		TextView mTitleTextView = (TextView) view
				.findViewById(R.id.mTitleTextView);
		mTitleTextView.setText(model.getTrueName());

		ImageView mSexImageView = (ImageView) view
				.findViewById(R.id.mSexImageView);
		// Only a sex value of "2" swaps in the t_girl icon; any other value leaves the image the
		// row already has.
		if (mSexImageView != null && model.getSex().equals("2")) {
			mSexImageView.setImageResource(R.drawable.t_girl);
		}

		TextView mCountTextView = (TextView) view
				.findViewById(R.id.mCountTextView);
		// A count of 5, for example, shows as "兼职5次".
		mCountTextView.setText("兼职" + model.getBmCount() + "次");

		TextView mAgeTextView = (TextView) view.findViewById(R.id.mAgeTextView);
		mAgeTextView.setText(model.getAge() + "岁");

		TextView mAddressTextView = (TextView) view
				.findViewById(R.id.mAddressTextView);
		// The address field shows getMobile().
		mAddressTextView.setText(model.getMobile());

		Button mTalentInfoButton = (Button) view
				.findViewById(R.id.mTalentInfoButton);
		mTalentInfoButton.setText("评 价");
		mTalentInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// These keys match the "JobId" and "UserId" that EvaluationCompanyActivity reads
				// in its onCreate.
				bundle.putString("JobId", JobId);
				bundle.putString("UserId", model.getId());
				intent.putExtras(bundle);
				intent.setClass(EvaluationForCompanyActivity.this,
						EvaluationCompanyActivity.class);
				// Request code 0. onActivityResult reloads without looking at the request or
				// result code.
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the rating screen, whether by the back icon or a successful submit,
		// clears the list and fetches page 1 again.
		pageIndex = 1;
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		loadDataSource();
		super.onActivityResult(requestCode, resultCode, data);
	}

}
