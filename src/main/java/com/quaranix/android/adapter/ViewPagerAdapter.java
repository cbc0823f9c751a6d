/*
 * Pages a fixed list of prebuilt views in a ViewPager, using each view itself as its page key.
 * instantiateItem adds the view to the pager and gives it a click listener that forwards to the
 * replaceable IViewPagerAdapter callback, whose default does nothing. destroyItem removes the same
 * view again.
 */
package com.quaranix.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 适配器
 *
 */
public class ViewPagerAdapter extends PagerAdapter
{
	/**
	 * 数据视图列表
	 */
	private ArrayList<View> vlist;
	public ViewPagerAdapter(ArrayList<View> vlist)
	{
		this.vlist=vlist;
	}
	@Override
	public int getCount() 
	{
		// A null list counts as zero pages.
		return vlist!=null?vlist.size():0;
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) 
	{
		// Identity test, since instantiateItem returns the view itself as the page key.
		return view==obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		((ViewPager)container).addView(vlist.get(position),0);  
		vlist.get(position).setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Reads the field at click time, so a callback set after the page was created
				// still applies.
				viewPagerAdapter.ClickViewPager();
			}
		});
		return vlist.get(position);
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) 
	{
		((ViewPager)container).removeView(vlist.get(position));
	}
	public IViewPagerAdapter viewPagerAdapter=new IViewPagerAdapter() 
	{
		
		@Override
		public void ClickViewPager() 
		{
		}
	};
	public void setIViewPagerAdapter(IViewPagerAdapter viewPagerAdapter)
	{
		this.viewPagerAdapter = viewPagerAdapter;
	}
	public interface IViewPagerAdapter
	{
		void ClickViewPager();
	}
}
