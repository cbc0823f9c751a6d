package com.quaranix.android.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * 常用方法
 *
 */
public class AndroidCommonHelper 
{
	/**
	 * 应用在SD卡上的文件夹名称
	 */
	private static final String ROOT_FOLDER_NAME="jzzx";
	
	/**
	 * 获取系统SDK版本
	 */
	public static int getSDKVersion()
	{
		return Build.VERSION.SDK_INT;
	}
	/**
	 * 获取屏幕宽度(像素)
	 * @param activity	当前Activity
	 */
	public static int getScreenWidthPixels(Activity activity)
	{
		DisplayMetrics dm=new DisplayMetrics();
		// The width is that of the current orientation, so it changes when the screen rotates.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	/**
	 * dp转换为像素(幻灯片页码大小)
	 * @param activity	当前Activity
	 * @param context	上下文
	 * @param dp		dp值
	 */
	public static int getScreenWidthDensity(Activity activity,Context context,int dp)
	{
		// The density comes from the context's resources; the activity is not read. Rounded to
		// the nearest pixel, so 10dp is 10px at density 1 and 15px at 1.5.
		float density=context.getResources().getDisplayMetrics().density;
		return (int)(dp*density+0.5f);
	}
	/**
	 * 截取日期时间中T之前的日期
	 * @param dateTime	如 2015-03-02T10:20:30
	 * @return			如 2015-03-02，没有T时原样返回
	 */
	public static String subStringDateTimeToT(String dateTime)
	{
		// An empty string has no T and comes back unchanged; a T at the very start gives an empty
		// string.
		int index=dateTime.indexOf("T");
		if (index<0)
		{
			return dateTime;
		}
		return dateTime.substring(0,index);
	}
	/**
	 * 是否有SD卡
	 */
	public static boolean hasSDCard()
	{
		// Only the fully mounted state counts, so a card mounted read-only reports false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	/**
	 * 获取应用在SD卡上的文件夹路径(以/结尾)，不存在时创建
	 */
	public static String getRootFilePath()
	{
		// The folder is made whether or not the card reports mounted; a failed mkdirs leaves a path
		// whose files cannot be written.
		String path=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ROOT_FOLDER_NAME+"/";
		File file=new File(path);
		if (!file.exists())
		{
			file.mkdirs();
		}
		// The path always ends with "/", so callers append a bare file name to it.
		return path;
	}
	/**
	 * 拨打电话
	 * @param phone	电话号码
	 * @return		拨号的Intent，由调用者startActivity
	 */
	public static Intent CallPhone(String phone)
	{
		// ACTION_CALL dials at once and needs the CALL_PHONE permission.
		return new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
	}
}
