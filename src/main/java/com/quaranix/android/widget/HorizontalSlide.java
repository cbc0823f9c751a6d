package com.quaranix.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mmm_android_lib_v1.R;
import com.quaranix.android.adapter.ViewPagerAdapter;
import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.model.HorizontalSlideModel;

import java.util.ArrayList;

/**
 * Description:可以在任何位置插入的轮播图片,加载网络图片
 */
public class HorizontalSlide extends RelativeLayout implements ViewPagerAdapter.IViewPagerAdapter{
	private ViewPager viewPager;
	public Context context = null;
	private View view;
	private TextView mTitleTextView;
	private LinearLayout mCustomSpace;
	public LinearLayout mLinearLayout;
	public boolean isAnimation = true;// 是否执行幻灯片
	public boolean isShowPage = true;// 是否显示页码
	public boolean isShowTitle = true;// 是否显示标题
	public int seconds;
	public Handler handler = new Handler();
	public int PageWidthHeight;
	public ArrayList<View> viewList = new ArrayList<View>();
	public ArrayList<View> list = new ArrayList<View>();
	public ArrayList<HorizontalSlideModel> sourcelist = new ArrayList<HorizontalSlideModel>();
	public ImageLoader mImageLoader = null;
	/**
	 * Advances one page each tick and wraps from the last page back to page 0, then re-posts
	 * itself, so it runs until removed from the handler, which a detach from the window does.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			int i = viewPager.getCurrentItem();// Viewpager当前所在的页面
			if (i == sourcelist.size() - 1) {// 如果所在的页面是最后一页则跳到第一页
				i = 0;
				viewPager.setCurrentItem(i);
			} else {
				viewPager.setCurrentItem(++i);// 下一页
			}
			// The delay is seconds * 1000 ms; with seconds left at 0 the pages advance on every
			// message loop pass.
			handler.postDelayed(runnable, seconds * 1000);
		}
	};
	/**
	 * @param context
	 *            上下文
	 */
	public HorizontalSlide(Context context) {
		super(context);
		initController(context);
	}

	/**
	 * @param context
	 *            上下文
	 * @param attrs
	 *            属性
	 */
	public HorizontalSlide(Context context, AttributeSet attrs) {
		super(context, attrs);
		initController(context);
	}
	
	/**
	 * @param context 上下文
	 */
	public void initController(Context context){
		this.context = context;
		mImageLoader = new ImageLoader(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The throwaway LinearLayout only supplies layout params for inflation; attachToRoot is
		// false, so the view is attached by addView below.
		view = inflater.inflate(R.layout.horizontalslide,new LinearLayout(context), false);
		viewPager = (ViewPager) view.findViewById(R.id.horizontalslide_viewpager);
		viewPager.setOnPageChangeListener(new myOnPageChangeListener());
		mTitleTextView = (TextView) view.findViewById(R.id.mTitleTextView);
		mCustomSpace = (LinearLayout) view.findViewById(R.id.mCustomSpace);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.mLinearLayout);
		addView(view);
	}

	/**
	 * 清除viewPage中的数据源
	 */
	public void removeViewPage() {
		mCustomSpace.removeAllViews();
		viewPager.removeAllViews();
	}

	/**
	 * 设置viewPager的数据源
	 * 
	 * @param hlist
	 *            HorizontalSlideModel
	 */
	@SuppressLint("NewApi")
	public void setAdapter(ArrayList<HorizontalSlideModel> hlist) {
		// Fresh lists are built instead of cleared, so the listener indexes the new data;
		// viewList, list and sourcelist stay the same length and share indices.
		sourcelist = new ArrayList<HorizontalSlideModel>();
		list = new ArrayList<View>();
		viewList = new ArrayList<View>();
		removeViewPage();
		for (int i = 0; i < hlist.size(); i++) {
			//定义页码条目
			View view = new View(context);
			// Each page dot is a square of PageWidthHeight pixels; this must be set before
			// setAdapter, as the default of 0 gives invisible dots.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(PageWidthHeight, PageWidthHeight);
			view.setLayoutParams(lp);
			view.setBackgroundResource(R.drawable.dot_normal);
			mCustomSpace.addView(view);
			viewList.add(view);
			//加载条目数据
			HorizontalSlideModel itemModel = hlist.get(i);
			ImageView imageView = new ImageView(context);
			// Items with a null or empty URL still get a blank ImageView, so page count always
			// matches hlist.size().
			if (itemModel.getUrl() != null && !itemModel.getUrl().equals("")) {
				if (mImageLoader == null) {
					mImageLoader = new ImageLoader(context);
				}
				mImageLoader.setBackground(false);
				Log.i("mlog","itemModel.getUrl():"+itemModel.getUrl());
				mImageLoader.DisplayImage(itemModel.getUrl(), imageView, false);
			}
			list.add(imageView);
			sourcelist.add(itemModel);
		}
		Log.i("mlog","list:"+list.size());
		//给viewPager加入数据源
		ViewPagerAdapter vpAdapter = new ViewPagerAdapter(list);
		vpAdapter.setIViewPagerAdapter(this);
		viewPager.setAdapter(vpAdapter);
		// The new adapter starts at page 0, so a fresh listener starts its previous dot at 0 too.
		viewPager.setOnPageChangeListener(new myOnPageChangeListener());
		// 初始位置
		if(hlist.size() > 0){
			if (isShowTitle) {
				mTitleTextView.setText(hlist.get(0).getTitle());
			}
			// Dot 0 is marked focused by hand because onPageSelected is not called for the initial
			// page.
			viewList.get(0).setBackgroundResource(R.drawable.dot_focused);
		}
		if (isShowPage == false) {
			mLinearLayout.setVisibility(GONE);
		}
		// An earlier runnable is removed first, so calling setAdapter again keeps one timer. A
		// detached view starts it only when it is attached again.
		if (isAnimation && getWindowToken() != null) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, seconds * 1000);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The rotation that a detach stopped starts again.
		if (isAnimation && sourcelist.size() > 0) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, seconds * 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// A detached view (its screen left or destroyed) stops the rotation.
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}
	
	/**
	 * @return 当前图像的下标
	 */
	public int getCurrentItem(){
		return viewPager.getCurrentItem();
	}
	
	/**
	 * ViewPager监听事件
	 */
	public class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Index of the previously focused dot; it starts at 0 to match the dot focused in
		 * setAdapter, which sets a new listener for each adapter.
		 */
		public int hisPosition = 0;

		@Override
		public void onPageSelected(int position) {
			if (isShowTitle) {
				mTitleTextView.setText(sourcelist.get(position).getTitle());
			}
			// Focus is set before clearing the old dot, so when position equals hisPosition the
			// dot briefly flips but ends as normal.
			viewList.get(position).setBackgroundResource(R.drawable.dot_focused);
			viewList.get(hisPosition).setBackgroundResource(R.drawable.dot_normal);

			hisPosition = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@Override
	public void ClickViewPager() {
		mIHorizontalSlide.ClickViewPager();
	}
	
	public interface IHorizontalSlide{
		public void ClickViewPager();
	}
	/**
	 * Default listener does nothing, so clicks are ignored until setIHorizontalSlide is called.
	 */
	public IHorizontalSlide mIHorizontalSlide = new IHorizontalSlide() {
		
		@Override
		public void ClickViewPager() {
		}
	};

	/**
	 * @param mIHorizontalSlide 事件
	 */
	public void setIHorizontalSlide(IHorizontalSlide mIHorizontalSlide) {
		this.mIHorizontalSlide = mIHorizontalSlide;
	}
}
