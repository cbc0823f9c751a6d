/*
 * Binds a list of ListItemModel records to rows inflated from one layout resource and loads up to
 * two images per row through one ImageLoader. getView reuses or inflates the row and gets its
 * record through getItem. It then lets the pluggable IConvertView callback fill the row, and wraps
 * the filled row in a Vector to reach two optional image views. Each image view found is reset to
 * a default drawable and tagged with its URL before any load starts, so a recycled row does not
 * keep the previous record's picture.
 */
package com.quaranix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.mmm_android_lib_v1.R;
import com.quaranix.android.lib.ImageLoader;
import com.quaranix.android.model.ListItemModel;
import com.quaranix.android.model.Vector;

import java.util.List;

public class MyBaseAdapter extends BaseAdapter
{
	/**
	 * 数据列表
	 */
	private List<ListItemModel> list;
	/**
	 * 布局加载器
	 */
	private LayoutInflater layoutInflater=null;
	/**
	 * 每一个List的样式
	 */
	private int layoutItem;
	/**
	 * 上下文
	 */
	public Context context;
	/**
	 * Activity
	 */
	public Activity activity;
	/**
	 * 图片加载类
	 */
	private ImageLoader mImageLoader;
	/**
	 * 初始化MyBaseAdapter
	 * @param context	上下文
	 * @param layoutItem		每一个列表样式
	 * @param list		数据列表
	 */
	public MyBaseAdapter(Context context,int layoutItem,List<ListItemModel> list,Activity activity)
	{
		//初始化
		layoutInflater = LayoutInflater.from(context);
		this.layoutItem = layoutItem;
		this.list=list;
		mImageLoader=new ImageLoader(context);
		this.context=context;
		this.activity=activity;
	}
	
	public void setFlagBusy(boolean b)
	{
		//是否忙闪
	}
	public ImageLoader getImageLoader()
	{
		//获取图片加载类
		return mImageLoader;
	}
	@Override
	public int getCount()
	{
		// Unlike getItem, this reads the list without a null check, so the adapter needs a
		// non-null list.
		return list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Falls back to a fresh empty model when the list is null or the position is at or past
		// the end (size 3, position 3), so getView never casts or reads a null record.
		ListItemModel obj=new ListItemModel();
		if(list!=null&&position<list.size())
		{
			obj=list.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) 
	{
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// 声明一个新的convertView
		if (convertView==null)
		{
			// Inflated only when the list has no row to recycle, and with no parent.
			convertView = layoutInflater.inflate(layoutItem,null);
		}
		// 获得对应的item记录实例
		ListItemModel itemModel = (ListItemModel) getItem(position);
		//重写convertView
		this.convertView.ConvertView(position,convertView,itemModel);
		// Built after the callback runs, so the image views are looked up in the row as the
		// callback left it.
		Vector viewCache = new Vector(convertView);
		//设置图片
		ImageView mImageView=viewCache.getImageView();
		if (mImageView!=null)
		{
			// The default is set first so a recycled row shows it until the new image arrives; the
			// tag then holds this record's URL.
			mImageView.setImageResource(R.drawable.default_list_item);
			mImageView.setTag(itemModel.getImgUrl());
			// A null or empty URL skips loading and leaves the default drawable.
			if (itemModel.getImgUrl()!=null&&itemModel.getImgUrl().length()>0)
			{
			    //设置图片
				if (mImageLoader==null)
				{
					mImageLoader=new ImageLoader(context);
				}
				mImageLoader.DisplayImage(itemModel.getImgUrl(),mImageView, false);
			}
		}
		//设置第二张图片
		ImageView mClassImageView=viewCache.getClassImageView();
		if (mClassImageView!=null)
		{
			// Same steps as the first image, driven by the record's class picture URL.
			mClassImageView.setImageResource(R.drawable.default_list_item);
			mClassImageView.setTag(itemModel.getClassPic());
			if (itemModel.getClassPic()!=null&&itemModel.getClassPic().length()>0)
			{
			    //设置图片
				if (mImageLoader==null)
				{
					mImageLoader=new ImageLoader(context);
				}
				mImageLoader.DisplayImage(itemModel.getClassPic(),mClassImageView, false);
			}
		}
		return convertView;
	}
	
	/**
	 * The default callback does nothing, so rows get only their images until setIConvertView
	 * installs one.
	 */
	public IConvertView convertView=new IConvertView() 
	{
		@Override
		public void ConvertView(int position,View convertView,ListItemModel itemModel) 
		{
		}
	};
	public void setIConvertView(IConvertView convertView) 
	{
		// Takes effect on the next getView call; rows already shown are not refilled.
		this.convertView = convertView;
	}
	public interface IConvertView
	{
		void ConvertView(int position,View convertView,ListItemModel itemModel);
	}
}
