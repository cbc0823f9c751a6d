/*
 * Wraps one Pullable child in a container that adds a refresh header above it and a load-more
 * footer below it. dispatchTouchEvent watches each gesture. When the child can be pulled in the
 * finger's direction and the move passes the touch slop, the layout cancels the gesture for the
 * child and tracks half the finger travel as pullDownY or pullUpY. moveViews then shifts all three
 * views by those distances. Releasing past the header or footer height enters REFRESHING or
 * LOADING and calls the OnRefreshListener. The caller must then call refreshFinish or
 * loadmoreFinish, which show the result and run hide a second later to return to INIT.
 */
package com.quaranix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mmm_android_lib_v1.R;

/**
 * 下拉刷新、上拉加载的容器，XML中的子控件须实现Pullable
 * 
 */
public class PullToRefreshRelativeLayout extends RelativeLayout {
	// 状态
	private static final int INIT = 0;// 初始状态
	private static final int RELEASE_TO_REFRESH = 1;// 释放刷新
	private static final int REFRESHING = 2;// 正在刷新
	private static final int RELEASE_TO_LOAD = 3;// 释放加载
	private static final int LOADING = 4;// 正在加载
	private static final int DONE = 5;// 操作完毕，显示结果
	/**
	 * refreshFinish、loadmoreFinish的参数：0 成功，其他 失败
	 */
	public static final int SUCCEED = 0;

	/**
	 * The state runs INIT → RELEASE_TO_REFRESH or RELEASE_TO_LOAD while dragging, → REFRESHING or
	 * LOADING on release, → DONE in the finish methods, and back to INIT in hide.
	 */
	private int state = INIT;
	private OnRefreshListener mListener;
	/**
	 * This is the Y the pull distance is measured from. It follows the finger while the child is
	 * still scrolling itself.
	 */
	private float downY;
	// 下拉、上拉的距离，同一时间只有一个大于0
	private float pullDownY = 0;
	private float pullUpY = 0;
	// 这次手势是否在拉动，向下还是向上
	private boolean isPulling = false;
	private boolean isPullDown;
	private int touchSlop;

	// 可拉动的子控件
	private View pullableView;
	// 头部
	private View refreshView;
	private View pullView;
	private View refreshingView;
	private TextView refreshStateTextView;
	private ImageView refreshStateImageView;
	// 尾部
	private View loadmoreView;
	private View pullUpView;
	private View loadingView;
	private TextView loadStateTextView;
	private ImageView loadStateImageView;

	private Animation rotateAnimation;
	private Animation refreshingAnimation;

	public PullToRefreshRelativeLayout(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// Moves no larger than this, in pixels for this display, still go to the child as taps or
		// its own scrolling.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.reverse_anim);
		refreshingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotating);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The Pullable child comes from the XML; head and foot are added after it, so they are
		// drawn above it.
		pullableView = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());

		// Inflating with this as the parent but not attaching it resolves the layout's attributes;
		// addView below then places it with its own rule.
		refreshView = inflater.inflate(R.layout.refresh_head, this, false);
		LayoutParams headParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headParams.addRule(ALIGN_PARENT_TOP);
		addView(refreshView, headParams);
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		refreshStateImageView = (ImageView) refreshView.findViewById(R.id.state_iv);

		loadmoreView = inflater.inflate(R.layout.load_more, this, false);
		LayoutParams footParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		footParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(loadmoreView, footParams);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadStateImageView = (ImageView) loadmoreView.findViewById(R.id.loadstate_iv);

		// Called once all header and footer views are found. Both start invisible and pushed off
		// their edges.
		hide();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			isPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// During REFRESHING, LOADING or DONE, moves pass straight to the child.
			if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD)
				break;
			float dy = ev.getY() - downY;
			if (!isPulling) {
				Pullable pullable = (Pullable) pullableView;
				// While the child cannot be pulled this way, the start point follows the finger.
				// When the child later reaches its top or bottom, the pull starts from there with
				// no jump.
				if (!(dy > 0 && pullable.canPullDown()) && !(dy < 0 && pullable.canPullUp())) {
					// 子控件自己滚动，拉动从它到顶(底)的位置算起
					downY = ev.getY();
					break;
				}
				if (Math.abs(dy) <= touchSlop)
					break;
				// 开始拉动，子控件不再收到这次手势
				isPulling = true;
				isPullDown = dy > 0;
				// The child receives an ACTION_CANCEL copy, so it drops its pressed or scrolling
				// state. Later moves of this gesture return true and never reach it.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			// 拉动距离为手指移动的一半
			if (isPullDown) {
				// Half the travel, never below zero. A finger 300px below downY gives pullDownY
				// 150; moving back above downY gives 0 and does not turn into a pull-up, because
				// the direction is fixed once per gesture.
				pullDownY = Math.max(dy, 0) / 2;
				refreshView.setVisibility(View.VISIBLE);
				// Crossing the header height flips between INIT and RELEASE_TO_REFRESH. For
				// example, a 120px header needs 240px of finger travel.
				if (pullDownY >= refreshView.getHeight() && state == INIT) {
					state = RELEASE_TO_REFRESH;
					refreshStateTextView.setText(R.string.release_to_refresh);
					pullView.startAnimation(rotateAnimation);
				} else if (pullDownY < refreshView.getHeight() && state == RELEASE_TO_REFRESH) {
					state = INIT;
					refreshStateTextView.setText(R.string.pull_to_refresh);
					pullView.clearAnimation();
				}
			} else {
				// This mirrors the pull-down branch with the footer, using the negated travel.
				pullUpY = Math.max(-dy, 0) / 2;
				loadmoreView.setVisibility(View.VISIBLE);
				if (pullUpY >= loadmoreView.getHeight() && state == INIT) {
					state = RELEASE_TO_LOAD;
					loadStateTextView.setText(R.string.release_to_load);
					pullUpView.startAnimation(rotateAnimation);
				} else if (pullUpY < loadmoreView.getHeight() && state == RELEASE_TO_LOAD) {
					state = INIT;
					loadStateTextView.setText(R.string.pullup_to_load);
					pullUpView.clearAnimation();
				}
			}
			moveViews();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A gesture that never started pulling is dispatched normally, so taps on the child
			// still work.
			if (!isPulling)
				break;
			isPulling = false;
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				// Snaps the pull to exactly the header height, so the header stays fully shown
				// while refreshing.
				pullDownY = refreshView.getHeight();
				pullView.clearAnimation();
				pullView.setVisibility(View.INVISIBLE);
				refreshingView.setVisibility(View.VISIBLE);
				refreshingView.startAnimation(refreshingAnimation);
				refreshStateTextView.setText(R.string.refreshing);
				moveViews();
				if (mListener != null)
					mListener.onRefresh(this);
			} else if (state == RELEASE_TO_LOAD) {
				state = LOADING;
				pullUpY = loadmoreView.getHeight();
				pullUpView.clearAnimation();
				pullUpView.setVisibility(View.INVISIBLE);
				loadingView.setVisibility(View.VISIBLE);
				loadingView.startAnimation(refreshingAnimation);
				loadStateTextView.setText(R.string.loading);
				moveViews();
				if (mListener != null)
					mListener.onLoadMore(this);
			} else if (state == INIT) {
				hide();
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 按拉动距离移动子控件和头部、尾部
	 */
	private void moveViews() {
		// The child shifts by the net pull. The header starts one header height above its place
		// and slides in with pullDownY; the footer starts one footer height below. For example,
		// with a 120px header and pullDownY 80, the header sits at -40 and the child at +80.
		pullableView.setTranslationY(pullDownY - pullUpY);
		refreshView.setTranslationY(pullDownY - refreshView.getHeight());
		loadmoreView.setTranslationY(loadmoreView.getHeight() - pullUpY);
	}

	/**
	 * 收起头部、尾部，回到初始状态
	 */
	private void hide() {
		state = INIT;
		pullDownY = 0;
		pullUpY = 0;
		moveViews();
		refreshView.setVisibility(View.INVISIBLE);
		pullView.setVisibility(View.VISIBLE);
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.INVISIBLE);
		refreshStateImageView.setVisibility(View.INVISIBLE);
		refreshStateTextView.setText(R.string.pull_to_refresh);
		loadmoreView.setVisibility(View.INVISIBLE);
		pullUpView.setVisibility(View.VISIBLE);
		loadingView.clearAnimation();
		loadingView.setVisibility(View.INVISIBLE);
		loadStateImageView.setVisibility(View.INVISIBLE);
		loadStateTextView.setText(R.string.pullup_to_load);
	}

	/**
	 * A single Runnable instance, which postDelayed uses from both finish methods.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	/**
	 * 完成刷新，显示结果后收起头部
	 * 
	 * @param refreshResult
	 *            0 成功，其他 失败
	 */
	public void refreshFinish(int refreshResult) {
		// DONE ignores drags until hideRunnable runs hide one second later.
		state = DONE;
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.INVISIBLE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			refreshStateTextView.setText(R.string.refresh_succeed);
			refreshStateImageView.setImageResource(R.drawable.refresh_succeed);
		} else {
			refreshStateTextView.setText(R.string.refresh_fail);
			refreshStateImageView.setImageResource(R.drawable.refresh_failed);
		}
		postDelayed(hideRunnable, 1000);
	}

	/**
	 * 完成加载，显示结果后收起尾部
	 * 
	 * @param refreshResult
	 *            0 成功，其他 失败
	 */
	public void loadmoreFinish(int refreshResult) {
		state = DONE;
		loadingView.clearAnimation();
		loadingView.setVisibility(View.INVISIBLE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			loadStateTextView.setText(R.string.load_succeed);
			loadStateImageView.setImageResource(R.drawable.load_succeed);
		} else {
			loadStateTextView.setText(R.string.load_fail);
			loadStateImageView.setImageResource(R.drawable.load_failed);
		}
		postDelayed(hideRunnable, 1000);
	}

	/**
	 * 刷新、加载的监听器
	 */
	public interface OnRefreshListener {
		/**
		 * 刷新
		 */
		void onRefresh(PullToRefreshRelativeLayout pullToRefreshLayout);

		/**
		 * 加载更多
		 */
		void onLoadMore(PullToRefreshRelativeLayout pullToRefreshLayout);
	}
}
