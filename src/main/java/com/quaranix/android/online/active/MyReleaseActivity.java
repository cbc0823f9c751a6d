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
import com.quaranix.android.online.data.BasicDataSource;
import com.quaranix.android.widget.PullToRefreshListView;
import com.quaranix.android.widget.PullToRefreshRelativeLayout;
import com.quaranix.android.widget.PullToRefreshRelativeLayout.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * @Description: (报名信息)
 */
public class MyReleaseActivity extends Activity implements OnRefreshListener, OnClickListener, IConvertView
{
	public ImageView mBackImageView;// 返回
	public MyBaseAdapter myBaseAdapter = null;
	private PullToRefreshListView mRefreshListView;
	private PullToRefreshRelativeLayout mRefreshRelativeLayout;
	private ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	private PromptMessage mPromptMessage;
	private Thread thread;
	private MyHandler mHandler = new MyHandler(this);
	private int pageSize = 20;
	private int pageIndex = 1;
	/** A refresh was asked for while a load ran: that load's rows are dropped and it runs next. */
	private boolean reload = false;

	/**
	 * Every message means a page finished loading, successful or not, and carries its rows. They
	 * are appended to list and the adapter is refreshed either way.
	 */
	static class MyHandler extends Handler
	{
		WeakReference<MyReleaseActivity> mActivity;

		public MyHandler(MyReleaseActivity activity) {
			mActivity = new WeakReference<MyReleaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			MyReleaseActivity activity = mActivity.get();
			if (activity == null)
			{
				return;
			}
			activity.mPromptMessage.CloseLoadingRelativeLayout();
			activity.stopThread();
			// A load that a refresh overtook (reload) adds none of its rows; the refresh starts
			// after them.
			@SuppressWarnings("unchecked")
			ArrayList<ListItemModel> rows = (ArrayList<ListItemModel>) msg.obj;
			boolean reload = activity.reload;
			if (reload)
			{
				rows.clear();
			}
			activity.list.addAll(rows);
			activity.myBaseAdapter.notifyDataSetChanged();
			if (reload)
			{
				activity.reload = false;
				activity.loadDataSource();
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_my_release);
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromprMessage));
		initView();
		loadDataSource();
	}

	/**
	 * Loads page pageIndex, with pageSize rows, which the handler appends to list. A call made
	 * while a load is running is kept in reload, and the handler starts it when that load ends.
	 */
	private void loadDataSource()
	{
		if (thread == null)
		{
			mPromptMessage.LoadingPrompt(false, getString(R.string.loading_01));
			thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
					try
					{
						// The final "2" and the empty filters are passed unchanged to
						// SearchReleaseJobInfo. On a JSON error, nothing from that page is added.
						_list = BasicDataSource.SearchReleaseJobInfo(pageIndex, pageSize, "", "", "", "", "2");
						// The handler appends the rows rather than replacing list, so paging with
						// onLoadMore accumulates. Only onRefresh empties it.
					}
					catch (JSONException e)
					{
						Log.i("mlog", "loadDataSource异常信息:" + e.getMessage());
					}
					mHandler.obtainMessage(0, _list).sendToTarget();
				}
			});
			if (!thread.isAlive())
			{
				thread.start();
			}
		}
		else
		{
			reload = true;
		}
	}

	/**
	 * Frees the thread slot so the next refresh or page can load.
	 */
	private void stopThread()
	{
		if (thread != null)
		{
			mHandler.removeCallbacks(thread);
			thread = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		stopThread();
		super.onDestroy();
	}

	private void initView()
	{
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(this);

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.mRefreshListView);
		// Load-more is switched off on the list view, so onLoadMore only runs if the layout still
		// triggers it.
		mRefreshListView.setLoadMore(false);
		myBaseAdapter = new MyBaseAdapter(this, R.layout.list_item, list, this);
		myBaseAdapter.setIConvertView(this);
		mRefreshListView.setAdapter(myBaseAdapter);
		mRefreshRelativeLayout = (PullToRefreshRelativeLayout) findViewById(R.id.mRefreshRelativeLayout);
		mRefreshRelativeLayout.setOnRefreshListener(this);
	}

	/**
	 * Resets to page 1 with an empty list. The pull gesture is finished at once, and the loading
	 * prompt covers the wait.
	 */
	@Override
	public void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout)
	{
		list.clear();
		myBaseAdapter.notifyDataSetChanged();
		pageIndex = 1;
		loadDataSource();
		pullToRefreshLayout.refreshFinish(0);
	}

	/**
	 * Advances one page. Example: after pages 1 and 2 with pageSize 20, the next call asks for
	 * page 3, rows 41–60. While a load is still running the request is dropped and pageIndex
	 * stays.
	 */
	@Override
	public void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout)
	{
		if (thread == null)
		{
			pageIndex += 1;
			loadDataSource();
		}
		pullToRefreshLayout.loadmoreFinish(0);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.mBackImageView:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Binds one row. The click opens the detail screen, passing this row's id under the key "id"
	 * that MyReleaseInfoActivity reads.
	 */
	@Override
	public void ConvertView(int position, View view, ListItemModel model)
	{
		TextView mTitleTextView = (TextView) view.findViewById(R.id.mTitleTextView);
		mTitleTextView.setText(model.getTitle());
		TextView mPriceTextView = (TextView) view.findViewById(R.id.mPriceTextView);
		mPriceTextView.setText(model.getUnitName());
		TextView mTimeTextView = (TextView) view.findViewById(R.id.mTimeTextView);
		mTimeTextView.setText(model.getCreatedt());
		TextView mAddressTextView = (TextView) view.findViewById(R.id.mAddressTextView);
		mAddressTextView.setText(model.getAddress());

		LinearLayout mListItemLinearLayout = (LinearLayout) view.findViewById(R.id.mListItemLinearLayout);
		mListItemLinearLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", model.getId());
				intent.putExtras(bundle);
				intent.setClass(MyReleaseActivity.this, MyReleaseInfoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
}
