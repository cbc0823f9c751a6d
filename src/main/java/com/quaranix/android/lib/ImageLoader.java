package com.quaranix.android.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：先内存缓存，再文件缓存，最后下载
 *
 */
public class ImageLoader 
{
	/**
	 * 下载线程池，所有ImageLoader共用
	 */
	private static ExecutorService mExecutorService=Executors.newFixedThreadPool(3);
	/**
	 * 内存缓存
	 */
	private LruCache<String,Bitmap> mMemoryCache;
	/**
	 * 文件缓存
	 */
	private ImageFileCache mImageFileCache;
	/**
	 * 主线程Handler，图片在主线程上设置
	 */
	private Handler mHandler=new Handler(Looper.getMainLooper());
	/**
	 * true 设置为背景  false 设置为图片
	 */
	private boolean isBackground=false;
	private Context context;
	
	public ImageLoader(Context context)
	{
		this.context=context;
		mImageFileCache=new ImageFileCache();
		// The capacity and sizeOf are both in bytes: a quarter of... no, one eighth of the heap
		// limit, so a 64MB heap allows 8MB of bitmaps.
		mMemoryCache=new LruCache<String,Bitmap>((int)(Runtime.getRuntime().maxMemory()/8))
		{
			@Override
			protected int sizeOf(String key,Bitmap value)
			{
				// Bytes held by the pixels, e.g. a 100x100 ARGB_8888 bitmap counts 40000.
				return value.getByteCount();
			}
		};
	}
	/**
	 * 设置图片的显示方式
	 * @param isBackground	true 设置为控件背景  false 设置为控件图片(默认)
	 */
	public void setBackground(boolean isBackground)
	{
		this.isBackground = isBackground;
	}
	/**
	 * 显示网络图片
	 * @param url					图片网络地址
	 * @param imageView				显示图片的控件
	 * @param isLoadOnlyFromCache	true 只从缓存加载，不下载
	 */
	public void DisplayImage(String url,ImageView imageView,boolean isLoadOnlyFromCache)
	{
		// The tag marks the url the view now waits for; a late result for an earlier url is not
		// set on it.
		imageView.setTag(url);
		// Some screens pass an empty logo or photo url; there is nothing to load then.
		if (url==null||url.length()==0)
		{
			return;
		}
		Bitmap bitmap=mMemoryCache.get(url);
		if (bitmap!=null)
		{
			setImage(imageView,bitmap);
			return;
		}
		// Every loader shares the three pool threads; further tasks wait in the pool's queue.
		mExecutorService.submit(new ImageLoadTask(url,imageView,isLoadOnlyFromCache));
	}
	/**
	 * 把图片设置到控件上
	 */
	private void setImage(ImageView imageView,Bitmap bitmap)
	{
		if (isBackground)
		{
			// Passing the resources gives the drawable the screen's density.
			imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(),bitmap));
		}
		else
		{
			imageView.setImageBitmap(bitmap);
		}
	}
	/**
	 * 下载完成(在主线程上调用)：控件仍在等这个地址时才设置
	 */
	private OnImageDownload mOnImageDownload=new OnImageDownload() 
	{
		@Override
		public void onDownloadSucc(Bitmap bit,String url,ImageView imageView)
		{
			if (url.equals(imageView.getTag()))
			{
				setImage(imageView,bit);
			}
		}
	};
	/**
	 * 后台加载任务：文件缓存，没有时下载
	 */
	class ImageLoadTask implements Runnable
	{
		private String url;
		private ImageView imageView;
		private boolean isLoadOnlyFromCache;
		
		public ImageLoadTask(String url,ImageView imageView,boolean isLoadOnlyFromCache)
		{
			this.url=url;
			this.imageView=imageView;
			this.isLoadOnlyFromCache=isLoadOnlyFromCache;
		}
		@Override
		public void run()
		{
			// The file read and decode run on the pool thread, off the UI thread.
			Bitmap bitmap=mImageFileCache.getImage(url);
			// With isLoadOnlyFromCache, a file miss leaves the view as it was.
			if (bitmap==null&&!isLoadOnlyFromCache)
			{
				bitmap=downloadImage(url);
			}
			if (bitmap==null)
			{
				return;
			}
			// LruCache is thread-safe, so this put may run while the UI thread reads the cache.
			mMemoryCache.put(url,bitmap);
			final Bitmap bit=bitmap;
			// Views may only be touched on the main thread, hence the post.
			mHandler.post(new Runnable() 
			{
				@Override
				public void run()
				{
					mOnImageDownload.onDownloadSucc(bit,url,imageView);
				}
			});
		}
	}
	/**
	 * 下载图片，成功时同时写入文件缓存
	 * @return	下载失败或不是图片时为null
	 */
	private Bitmap downloadImage(String url)
	{
		HttpURLConnection conn=null;
		try
		{
			conn=(HttpURLConnection)new URL(url).openConnection();
			// Connect and read wait 10 s each; a timeout is an IOException and gives null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 gives null without reading the body.
			if (conn.getResponseCode()!=HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			InputStream is=conn.getInputStream();
			// The whole body is held in memory because the same bytes are both decoded and saved.
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			byte[] buffer=new byte[4096];
			int len;
			while ((len=is.read(buffer))!=-1)
			{
				out.write(buffer,0,len);
			}
			is.close();
			byte[] data=out.toByteArray();
			// decodeByteArray gives null for data that is not an image, and then nothing is saved.
			Bitmap bitmap=BitmapFactory.decodeByteArray(data,0,data.length);
			if (bitmap!=null)
			{
				// The bytes are kept as downloaded, so the cache file is the original image.
				mImageFileCache.saveImage(data,url);
			}
			return bitmap;
		}
		catch (IOException e)
		{
			Log.i("mlog", "downloadImage:"+url+" "+e.getMessage());
			return null;
		}
		finally
		{
			if (conn!=null)
			{
				// Runs on every path, the early return for a bad status included.
				conn.disconnect();
			}
		}
	}
}
