package com.quaranix.android.lib;

import android.view.View;

import com.quaranix.android.widget.WheelView;

/**
 * 年月日选择滚轮
 *
 */
public class WheelMain 
{
	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	/**
	 * 屏幕高度(像素)，滚轮文字大小按它计算；0时用滚轮默认大小
	 */
	public int screenheight;
	/**
	 * 年份范围
	 */
	private static final int START_YEAR=1900;
	private static final int END_YEAR=2100;
	
	/**
	 * @param view	包含年、月、日三个滚轮的布局
	 */
	public WheelMain(View view)
	{
		this.view=view;
	}
	/**
	 * 初始化日期滚轮
	 * @param yearViewId	年滚轮id
	 * @param monthViewId	月滚轮id
	 * @param dayViewId		日滚轮id
	 * @param year			年
	 * @param month			月(0-11，同Calendar.MONTH)
	 * @param day			日
	 */
	public void initDateTimePicker(int yearViewId,int monthViewId,int dayViewId,int year,int month,int day)
	{
		//年
		wv_year=(WheelView)view.findViewById(yearViewId);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR,END_YEAR));
		wv_year.setCyclic(false);
		wv_year.setLabel("年");
		// The item index is the offset from 1900, e.g. 2015 is item 115.
		wv_year.setCurrentItem(year-START_YEAR);
		//月
		wv_month=(WheelView)view.findViewById(monthViewId);
		wv_month.setAdapter(new NumericWheelAdapter(1,12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// The month is already 0-based, so it is the index itself; the wheel shows month+1.
		wv_month.setCurrentItem(month);
		//日
		wv_day=(WheelView)view.findViewById(dayViewId);
		// The day count follows the starting year and month, e.g. February 2016 gives 29 items.
		wv_day.setAdapter(new NumericWheelAdapter(1,getDaysOfMonth(year,month+1)));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day-1);
		// Listeners are added after the start values, so setting them does not re-fit the days.
		wv_year.addChangingListener(wheelListener);
		wv_month.addChangingListener(wheelListener);
		//文字大小按屏幕高度
		if (screenheight>0)
		{
			// Integer division comes first: a height of 1280 gives 12*4 = 48, and any height under
			// 100 gives 0.
			int textSize=(screenheight/100)*4;
			wv_year.setTextSize(textSize);
			wv_month.setTextSize(textSize);
			wv_day.setTextSize(textSize);
		}
	}
	/**
	 * 年或月改变时，日的范围跟着改变
	 */
	private OnWheelChangedListener wheelListener=new OnWheelChangedListener() 
	{
		@Override
		public void onChanged(WheelView wheel,int oldValue,int newValue)
		{
			// Both wheels are read, so a change to either the year or the month re-fits the days.
			int maxDay=getDaysOfMonth(wv_year.getCurrentItem()+START_YEAR,wv_month.getCurrentItem()+1);
			wv_day.setAdapter(new NumericWheelAdapter(1,maxDay));
			// A day past the new month's end moves to its last day, e.g. 31 becomes 30 or 28.
			if (wv_day.getCurrentItem()>maxDay-1)
			{
				wv_day.setCurrentItem(maxDay-1);
			}
		}
	};
	/**
	 * 某年某月的天数
	 * @param year	年
	 * @param month	月(1-12)
	 */
	private static int getDaysOfMonth(int year,int month)
	{
		switch (month)
		{
			case 4:
			case 6:
			case 9:
			case 11:
				return 30;
			case 2:
				// Gregorian rule: 2000 is a leap year, 1900 and 2100 are not.
				boolean leap=(year%4==0&&year%100!=0)||year%400==0;
				return leap?29:28;
			default:
				return 31;
		}
	}
	/**
	 * 选中的日期
	 * @return	yyyy-M-d，不补零，如 2015-3-2
	 */
	public String getTime()
	{
		int year=wv_year.getCurrentItem()+START_YEAR;
		int month=wv_month.getCurrentItem()+1;
		int day=wv_day.getCurrentItem()+1;
		return year+"-"+month+"-"+day;
	}
}
