/*
 * Drives a navigation bar that already exists in a given view: a title text, a right-hand text and
 * left and right image views, each found by resource id. The constructor gives the right text and
 * both images click listeners that forward to the ICustomNavigation field. That field's methods do
 * nothing until setICustomNavigation replaces it. Each public setter sets a visibility together
 * with either styled text, applied through Custom.setTextView, or an image resource.
 */
package com.quaranix.android.lib;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mmm_android_lib_v1.R;

/**
 * 自定义导航栏
 *
 */
public class CustomNavigation 
{
	private TextView mCustomNavTitleTextView;
	private TextView mRightTextView;
	
	private ImageView mCustomLeftImageView;
	private ImageView mRightImageView;
	
	public CustomNavigation(View view)
	{
		// The title gets no click listener, so title taps are not reported.
		mCustomNavTitleTextView=(TextView)view.findViewById(R.id.mCustomNavTitleTextView);
		mRightTextView=(TextView)view.findViewById(R.id.mRightTextView);
		mRightTextView.setOnClickListener(new MyRightTextViewClickListener());
		
		// The id is spelled mCustonLeftImageView and the layout must use that exact name.
		mCustomLeftImageView=(ImageView)view.findViewById(R.id.mCustonLeftImageView);
		mCustomLeftImageView.setOnClickListener(new MyLeftImageViewClickListener());
		mRightImageView=(ImageView)view.findViewById(R.id.mRightImageView);
		mRightImageView.setOnClickListener(new MyRightImageViewClickListener());
	}
	/**
	 * Applies the title's text, color and size in one call.
	 */
	public void setCustomNavTitleTextView(String title,int textColor,float textSize)
	{
		Custom.setTextView(mCustomNavTitleTextView, title, textColor, textSize);
	}
	public void setRightTextViewVisibility(int visibility)
	{
		mRightTextView.setVisibility(visibility);
	}
	public void setRightTextView(String title,int textColor,float textSize,int visibility)
	{
		// Visibility is set before the text; both always apply, whichever visibility is passed.
		setRightTextViewVisibility(visibility);
		Custom.setTextView(mRightTextView, title, textColor, textSize);
	}
	public void setLeftImageViewVisibility(int visibility)
	{
		mCustomLeftImageView.setVisibility(visibility);
	}
	public void setLeftImageView(int resId,int visibility)
	{
		setLeftImageViewVisibility(visibility);
		// resId names a drawable resource, shown whatever visibility was just set.
		mCustomLeftImageView.setImageResource(resId);
	}
	public void setRightImageViewVisibility(int visibility)
	{
		mRightImageView.setVisibility(visibility);
	}
	public void setRightImageView(int resId,int visibility)
	{
		setRightImageViewVisibility(visibility);
		mRightImageView.setImageResource(resId);
	}
	public interface ICustomNavigation
	{
		void mRightTextViewClick();
		void mRightImageViewClick();
		void mLeftImageViewClick();
		
	}
	/**
	 * Every default callback is empty, so taps are ignored until setICustomNavigation is called.
	 */
	public ICustomNavigation mICustomNavigation=new ICustomNavigation() 
	{
		@Override
		public void mRightTextViewClick() 
		{
		}
		
		@Override
		public void mRightImageViewClick() 
		{
		}
		@Override
		public void mLeftImageViewClick() 
		{
		}
	};
	class MyRightTextViewClickListener implements View.OnClickListener
	{

	    @Override
	    public void onClick(View v) 
	    {
	    	// Reads the field at click time, so a listener set after construction applies.
	    	mICustomNavigation.mRightTextViewClick();
	    }
		
	}
	class MyLeftImageViewClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			mICustomNavigation.mLeftImageViewClick();
		}
	}
	class MyRightImageViewClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			mICustomNavigation.mRightImageViewClick();
		}
	}
	public void setICustomNavigation(ICustomNavigation mICustomNavigation)
	{
		// A null listener makes later taps throw a NullPointerException.
		this.mICustomNavigation = mICustomNavigation;
	}
	public TextView getmCustomNavTitleTextView()
	{
		return mCustomNavTitleTextView;
	}
	public void setmCustomNavTitleTextView(TextView mCustomNavTitleTextView)
	{
		// Each setter only swaps the stored reference; the new view gets no click listener, while
		// the other setters act on it from then on.
		this.mCustomNavTitleTextView = mCustomNavTitleTextView;
	}
	public TextView getmRightTextView()
	{
		return mRightTextView;
	}
	public void setmRightTextView(TextView mRightTextView)
	{
		this.mRightTextView = mRightTextView;
	}
	public ImageView getmCustomLeftImageView()
	{
		return mCustomLeftImageView;
	}
	public void setmCustomLeftImageView(ImageView mCustomLeftImageView)
	{
		this.mCustomLeftImageView = mCustomLeftImageView;
	}
	public ImageView getmRightImageView()
	{
		return mRightImageView;
	}
	public void setmRightImageView(ImageView mRightImageView)
	{
		this.mRightImageView = mRightImageView;
	}
	
}
