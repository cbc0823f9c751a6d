package com.quaranix.android.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件缓存，文件放在AndroidCommonHelper.getRootFilePath()下
 *
 */
public class ImageFileCache 
{
	/**
	 * 缓存文件的后缀
	 */
	private static final String CACHE_SUFFIX=".cach";
	
	/**
	 * 从缓存文件中读取图片
	 * @param url	图片网络地址
	 * @return		没有缓存或文件已损坏时为null
	 */
	public Bitmap getImage(String url)
	{
		// Building the path creates the cache folder, so even a read may make the directory.
		File file=new File(AndroidCommonHelper.getRootFilePath()+convertUrlToFileName(url));
		if (!file.exists())
		{
			return null;
		}
		Bitmap bitmap=BitmapFactory.decodeFile(file.getPath());
		if (bitmap==null)
		{
			// A file that no longer decodes is dropped, so the next load downloads it again.
			file.delete();
		}
		return bitmap;
	}
	/**
	 * 保存下载的图片数据到缓存文件
	 * @param data	图片原始数据(原样保存，分享时可直接使用)
	 * @param url	图片网络地址
	 */
	public void saveImage(byte[] data,String url)
	{
		File file=new File(AndroidCommonHelper.getRootFilePath()+convertUrlToFileName(url));
		FileOutputStream out=null;
		try
		{
			// An existing file for the same name is truncated and replaced.
			out=new FileOutputStream(file);
			out.write(data);
		}
		catch (IOException e)
		{
			// Without a writable card the image stays in memory only.
			Log.i("mlog", "saveImage:"+e.getMessage());
		}
		finally
		{
			if (out!=null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
	/**
	 * 把网络地址转换为缓存文件名称
	 */
	private String convertUrlToFileName(String url)
	{
		// The same rule as MessageInfoActivity, which shares the file: the last path segment plus
		// ".cach".
		String[] strs=url.split("/");
		// Only the last segment is used, so two urls ending in the same name share one file.
		// Trailing empty pieces are dropped by split, so "a/b/" gives "b.cach".
		return strs[strs.length-1]+CACHE_SUFFIX;
	}
}
