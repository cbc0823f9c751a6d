/*
 * Hosts four fragments in a FragmentTabHost, building each tab from parallel arrays indexed by tab
 * position: class, label, normal icon and pressed icon. setTabBackgroundResource gives the
 * selected tab its pressed icon and amber text and the rest their normal icon and grey text. It
 * runs at start-up, on each tab change, and when an "action.userlogin" broadcast switches to tab
 * 2. The back key shows an overlay whose mLoginTextView finishes the activity and whose cancel
 * view hides it. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.quaranix.android.online.active;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.quaranix.android.lib.AndroidCommonHelper;

/**
 * @Description:首页标签
 */
public class MainFragmentTabActivity extends FragmentActivity implements TabHost.OnTabChangeListener {
	/**
	 * @Description:标签
	 */
	private FragmentTabHost mFragmentTabHost;
	/**
	 * @Description:视图渲染
	 */
	private LayoutInflater mLayoutInflater;
	/**
	 * @Description:碎片Activity
	 */
	private Class<?>[] fragmentArray = { IndexActivity.class, SearchActivity.class, AboutActivity.class, MoreActivity.class};
	/**
	 * @Description:图片数组
	 */
	private int[] mImageViewArray = { R.drawable.tab_home, R.drawable.table_search, R.drawable.table_user, R.drawable.table_more};
	/**
	 * @Description:图片点击数组
	 */
	private int[] mImageViewPressedArray = { R.drawable.tab_home_check,	R.drawable.table_search_check, R.drawable.table_user_check, R.drawable.table_more_check };
	/**
	 * @Description:文字描述数组
	 */
	private String[] mTextviewArray = { "首页", "搜索", "个人", "更多" };
	/**
	 * @Description:上下文
	 */
	public Context context = null;
	/**
	 * @Description:登录画面
	 */
	private RelativeLayout mLoginRelativeLayout;
	/**
	 * @Description:登录按钮
	 */
	private TextView mLoginTextView;
	/**
	 * @Description:取消登录
	 */
	private TextView mCancelLoginTextView;
	/**
	 * @Description:用户广播
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("mlog", "MainFragmentTabActivity:" + action);
			if (action.equals("action.userlogin")) {
				// Guards against a broadcast arriving before the tab host has been set up.
				if (mFragmentTabHost != null) {
					// Index 2 is the AboutActivity tab, labelled "个人"; the highlight is applied
					// directly as well as by the tab change.
					mFragmentTabHost.setCurrentTab(2);
					setTabBackgroundResource(2);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_fragment_tab);
		mLoginRelativeLayout = (RelativeLayout) findViewById(R.id.mLoginRelativeLayout);
		mLoginTextView = (TextView) findViewById(R.id.mLoginTextView);
		mLoginTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCancelLoginTextView = (TextView) findViewById(R.id.mCancelLoginTextView);
		mCancelLoginTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLoginRelativeLayout.setVisibility(View.GONE);
			}
		});
		IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("action.userlogin");
    	registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		// context must be set before initView, because getTabItemView uses it to build a parent
		// layout.
		context = this;
    	initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
	}

	/**
	 * @Title: initView
	 * @Description: 初始化
	 */
	private void initView() {
		mLayoutInflater = LayoutInflater.from(this);
		mFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; fragments are shown inside realtabcontent.
		mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// The label text is also used as the tab tag that onTabChanged later compares.
			TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			mFragmentTabHost.addTab(tabSpec, fragmentArray[i], null);
			// The divider is cleared only on SDK versions newer than GINGERBREAD_MR1.
			if (AndroidCommonHelper.getSDKVersion() > Build.VERSION_CODES.GINGERBREAD_MR1) {
				mFragmentTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
			}
		}
		mFragmentTabHost.setOnTabChangedListener(this);
		// The first tab is highlighted explicitly after the listener is attached.
		mFragmentTabHost.setCurrentTab(0);
		setTabBackgroundResource(0);
	}
	
	/**
	 * @Title: setTabBackgroundResource
	 * @Description: 设置标签的背景
	 * @param tabId
	 * @return: void
	 */
	private void setTabBackgroundResource(int tabId) {
		// Child i of the tab widget matches index i of the icon arrays; children without mTextView
		// are skipped.
		int count = mFragmentTabHost.getTabWidget().getChildCount();
		for (int i = 0; i < count; i++) {
			View view = mFragmentTabHost.getTabWidget().getChildAt(i);
			TextView mTextView = (TextView) view.findViewById(R.id.mTextView);
			if (i == tabId) {
				if (mTextView != null) {
					Drawable drawable = getResources().getDrawable(mImageViewPressedArray[i]);
					// setCompoundDrawables draws nothing unless bounds are set first.
					drawable.setBounds(0, 0, drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth());
					mTextView.setCompoundDrawables(null, drawable, null, null);
					// 0xFFFFA000 is opaque amber for the selected tab; 0xFFA6AAAD below is opaque
					// grey.
					mTextView.setTextColor(0xFFFFA000);
				}
			} else {
				if (mTextView != null) {
					Drawable drawable = getResources().getDrawable(mImageViewArray[i]);
					drawable.setBounds(0, 0, drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth());
					mTextView.setCompoundDrawables(null, drawable, null, null);
					mTextView.setTextColor(0xFFA6AAAD);
				}
			}			
		}
	}
	
	/**
	 * @Title: getTabItemView
	 * @Description: 标签
	 * @param index
	 * @return: View
	 */
	private View getTabItemView(int index) {
		// With attachToRoot true, the returned view is the new LinearLayout wrapper, and
		// findViewById still finds mTextView inside it.
		View view = mLayoutInflater.inflate(R.layout.tab_item_view, new LinearLayout(context), true);
		TextView mTextView = (TextView) view.findViewById(R.id.mTextView);
		mTextView.setText(mTextviewArray[index]);
		// Every tab starts with its normal icon; setTabBackgroundResource swaps in the pressed
		// one.
		Drawable drawable = getResources().getDrawable(mImageViewArray[index]);
		drawable.setBounds(0, 0, drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth());
		mTextView.setCompoundDrawables(null, drawable, null, null);
		return view;
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// tabId is the tag set in initView; a tag that matches none of the four string resources
		// leaves the highlight unchanged. For example, the tag "搜索" highlights index 1 only if
		// R.string.search equals it.
		if (tabId.equalsIgnoreCase(getResources().getString(R.string.home))) {
			setTabBackgroundResource(0);
		} else if (tabId.equalsIgnoreCase(getResources().getString(R.string.search))) {
			setTabBackgroundResource(1);
		} else if (tabId.equalsIgnoreCase(getResources().getString(R.string.about))) {
			setTabBackgroundResource(2);
		} else if (tabId.equalsIgnoreCase(getResources().getString(R.string.more))) {
			setTabBackgroundResource(3);
		}
	}

	@Override
	public void onBackPressed() {
		// The default back behaviour is never called, so the activity closes only through the
		// overlay's mLoginTextView.
		mLoginRelativeLayout.setVisibility(View.VISIBLE);
	}
}
