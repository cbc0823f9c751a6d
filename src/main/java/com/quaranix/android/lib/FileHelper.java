package com.quaranix.android.lib;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 文件操作
 *
 */
public class FileHelper 
{
	/**
	 * 获取文件或文件夹的大小，自动换算单位
	 * @param path	文件或文件夹路径
	 * @return		如 0B、512B、12.5KB、1.25MB
	 */
	public static String getAutoFileOrFilesSize(String path)
	{
		// A path that does not exist counts as 0B.
		return formatFileSize(getFileSize(new File(path)));
	}
	/**
	 * 文件大小，文件夹时为其中所有文件的大小之和
	 */
	private static long getFileSize(File file)
	{
		if (file.isDirectory())
		{
			long size=0;
			// listFiles gives null for a folder that cannot be read, which then counts as 0 bytes.
			File[] files=file.listFiles();
			if (files!=null)
			{
				for (File f : files)
				{
					size+=getFileSize(f);
				}
			}
			return size;
		}
		return file.length();
	}
	/**
	 * 转换文件大小(最多两位小数)
	 */
	private static String formatFileSize(long size)
	{
		// Locale.US keeps "." as the decimal point on every device locale; 1536 bytes gives
		// "1.5KB", 1024 gives "1KB".
		DecimalFormat df=new DecimalFormat("#.##",new DecimalFormatSymbols(Locale.US));
		if (size<1024)
		{
			return df.format((double)size)+"B";
		}
		else if (size<1048576)
		{
			return df.format((double)size/1024)+"KB";
		}
		else if (size<1073741824)
		{
			return df.format((double)size/1048576)+"MB";
		}
		return df.format((double)size/1073741824)+"GB";
	}
	/**
	 * 删除文件夹下的所有文件
	 * @param path				文件或文件夹路径
	 * @param deleteThisPath	是否连同此路径本身一起删除
	 */
	public static void deleteFolderFile(String path,boolean deleteThisPath)
	{
		File file=new File(path);
		if (file.isDirectory())
		{
			File[] files=file.listFiles();
			if (files!=null)
			{
				for (File f : files)
				{
					// Everything inside goes, sub-folders included.
					deleteFolderFile(f.getAbsolutePath(),true);
				}
			}
		}
		// A folder can only be removed once it is empty, so its contents are deleted first.
		if (deleteThisPath)
		{
			file.delete();
		}
	}
}
