package com.quaranix.android.lib;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕信息
 *
 */
public class ScreenInfo 
{
	/**
	 * 屏幕高度(像素)
	 */
	private int height;
	
	/**
	 * Reads the display size once; a later rotation is not reflected.
	 */
	public ScreenInfo(Activity activity)
	{
		DisplayMetrics dm=new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only the height is kept; width and density are not stored.
		height=dm.heightPixels;
	}
	public int getHeight()
	{
		return height;
	}
}
