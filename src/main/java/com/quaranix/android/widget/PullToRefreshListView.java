package com.quaranix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView--- 列表控件
 * 
 */
public class PullToRefreshListView extends ListView implements Pullable{

	/**
	 * When false, pulling up for more is refused however the list is scrolled.
	 */
	public boolean isLoadMore = true;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param isLoadMore 是否执行加载更多
	 */
	public void setLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}

	@Override
	public boolean canPullDown() {
		// An empty list may always be pulled down; otherwise the first row must be fully shown.
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		// The first child is the first visible row; a top at or below 0 means that row is not
		// scrolled partway off.
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (!isLoadMore) {
			return false;
		}
		// An empty list may be pulled up, as long as loading more is enabled.
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		// The last row must be shown and its bottom inside the list.
		return getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight();
	}
}
