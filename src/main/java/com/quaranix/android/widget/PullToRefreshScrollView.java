/*
 * Scroll view that tells a pull-to-refresh container, through Pullable, whether a pull may begin:
 * pulling down only at the top and pulling up only at the bottom, each also gated by a public flag
 * that starts true.
 */
package com.quaranix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView--- 滚动视图控件
 * 
 */
public class PullToRefreshScrollView extends ScrollView implements Pullable{

	public boolean isRefreshTop = true;
	public boolean isLoadMore = true;
 
	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @return 是否执行加载更多
	 */
	public boolean isLoadMore() {
		return isLoadMore;
	}
	
	/**
	 * @param isLoadMore 是否执行加载更多
	 */
	public void setLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}

	/**
	 * @return 是否执行刷新
	 */
	public boolean isRefreshTop() {
		return isRefreshTop;
	}

	/**
	 * @param isRefreshTop 是否执行刷新
	 */
	public void setRefreshTop(boolean isRefreshTop) {
		this.isRefreshTop = isRefreshTop;
	}

	@Override
	public boolean canPullDown() {
		return isRefreshTop && getScrollY() == 0;
	}
	
	@Override
	public boolean canPullUp() {
		// Needs a first child; e.g. a child 1500 tall in an 800-tall view allows pulling up once
		// scrollY reaches 700.
		return isLoadMore && getScrollY() >= (getChildAt(0).getHeight()
				- getMeasuredHeight());
	}
}
