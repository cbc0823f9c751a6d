/*
 * Shows posts as a two-column photo wall inside a ScrollView, loading more pages as the user
 * scrolls. The first changed layout, and every scroll that reaches the bottom of the child, call
 * _loadDataSource. That method fetches the page numbered pageIndex on a new thread and posts the
 * result to MyHandler. The handler runs on the thread that built the view. It drops stale pages,
 * advances pageIndex when the page has items, and appends each item to list and to a column
 * through addPost. The columns are looked up lazily by id, so the inflated content must contain
 * first_column and second_column.
 */
package com.quaranix.android.online.photowallfalls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.online.active.BuildMessageActivity;
import com.quaranix.android.online.active.R;
import com.quaranix.android.online.data.BasicDataSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 照片墙：两列显示晒单，第一次布局时加载第一页，滚动到底部时加载下一页
 * 
 */
public class MyScrollView extends ScrollView {
	/**
	 * 已显示的晒单
	 */
	public ArrayList<ListItemModel> list = new ArrayList<ListItemModel>();
	/**
	 * 下一次加载的页码
	 */
	public int pageIndex = 1;
	private int pageSize = 20;
	// 正在加载的页码，0 表示没有加载
	private int loadingPage = 0;
	/**
	 * Set on the first changed layout so that later layout passes do not start another first-page
	 * load.
	 */
	private boolean loadOnce = false;
	private LinearLayout firstColumn;
	private LinearLayout secondColumn;
	private ImageLoader mImageLoader = null;
	/**
	 * Built in a field initializer, so it is bound to the looper of the thread that constructs the
	 * view. It holds the view only weakly.
	 */
	private MyHandler mHandler = new MyHandler(this);

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 第一次布局时加载第一页
		if (changed && !loadOnce) {
			loadOnce = true;
			_loadDataSource();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 滚动到底部时加载下一页
		if (getChildCount() > 0 && t + getHeight() >= getChildAt(0).getHeight()) {
			_loadDataSource();
		}
	}

	private void findColumns() {
		if (firstColumn == null) {
			firstColumn = (LinearLayout) findViewById(R.id.first_column);
			secondColumn = (LinearLayout) findViewById(R.id.second_column);
		}
	}

	/**
	 * 清空两列
	 */
	public void clearColumns() {
		findColumns();
		firstColumn.removeAllViews();
		secondColumn.removeAllViews();
	}

	/**
	 * 在后台线程加载第pageIndex页，完成后放入两列；同一页同时只加载一次
	 */
	public void _loadDataSource() {
		// Only the same page is refused. While page 3 is loading, a call with pageIndex 3 returns
		// here, but after pageIndex is reset to 1 a new load starts at once.
		if (loadingPage == pageIndex) {
			return;
		}
		loadingPage = pageIndex;
		// Copied to a final local so that the thread and its reply carry the page that was asked
		// for, even if pageIndex changes meanwhile.
		final int page = pageIndex;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ListItemModel> _list = new ArrayList<ListItemModel>();
				try {
					_list = BasicDataSource.GetPhotosIndex(page, pageSize);
				} catch (JSONException e) {
					Log.i("mlog", "_loadDataSource异常信息:" + e.getMessage());
				}
				// arg1 carries the page number and obj the list. After a JSONException the empty
				// list is still posted, so the handler can clear loadingPage.
				mHandler.sendMessage(mHandler.obtainMessage(0, page, 0, _list));
			}
		}).start();
	}

	/**
	 * 把一条晒单放入一列：双数位置放第一列，单数位置放第二列
	 */
	private void addPost(final ListItemModel model, int position) {
		findColumns();
		ImageView imageView = new ImageView(getContext());
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		imageView.setAdjustViewBounds(true);
		imageView.setPadding(4, 4, 4, 4);
		// Items without an image url keep this placeholder. Items with a url are tagged with it
		// before the loader is asked to display it.
		imageView.setImageResource(R.drawable.default_list_item);
		if (model.getImgUrl() != null && !model.getImgUrl().equals("")) {
			if (mImageLoader == null)
				mImageLoader = new ImageLoader(getContext());
			imageView.setTag(model.getImgUrl());
			mImageLoader.DisplayImage(model.getImgUrl(), imageView, false);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same extras as BuildPhotoIndexActivity.BindData puts.
				Activity activity = (Activity) getContext();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", model.getId());
				bundle.putString("photos", model.getAddress());
				bundle.putString("name", model.getTrueName());
				bundle.putString("time", AndroidCommonHelper.subStringDateTimeToT(model.getCreatedt()));
				bundle.putString("pic", model.getClassPic());
				bundle.putString("remark", model.getRemark());
				intent.putExtras(bundle);
				intent.setClass(activity, BuildMessageActivity.class);
				// Request code 1 is what the hosting activity sees in onActivityResult.
				// getContext() must be an Activity for the cast above.
				activity.startActivityForResult(intent, 1);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// position is the item's index in list, so items alternate between columns: 0 left, 1
		// right, 2 left.
		if (position % 2 == 0) {
			firstColumn.addView(imageView);
		} else {
			secondColumn.addView(imageView);
		}
	}

	static class MyHandler extends Handler {
		WeakReference<MyScrollView> mView;

		public MyHandler(MyScrollView view) {
			mView = new WeakReference<MyScrollView>(view);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			MyScrollView view = mView.get();
			if (view == null) {
				return;
			}
			// The in-flight marker is cleared only if it still names this page, so the marker of a
			// newer load survives.
			if (msg.arg1 == view.loadingPage) {
				view.loadingPage = 0;
			}
			// A page asked for before the wall was reset to page 1 is dropped.
			if (msg.arg1 != view.pageIndex) {
				return;
			}
			ArrayList<ListItemModel> _list = (ArrayList<ListItemModel>) msg.obj;
			// An empty page leaves pageIndex as it is, so the next scroll asks for it again.
			if (_list.size() > 0) {
				// Each non-empty page moves pageIndex on by one. Its items are then added in
				// order, so list index and column choice stay in step.
				view.pageIndex++;
			}
			for (ListItemModel model : _list) {
				view.list.add(model);
				view.addPost(model, view.list.size() - 1);
			}
			super.handleMessage(msg);
		}
	}
}
