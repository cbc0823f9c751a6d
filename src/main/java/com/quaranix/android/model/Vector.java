package com.quaranix.android.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mmm_android_lib_v1.R;

/**
 * Wraps a single inflated row or item view and looks up its child widgets by fixed ids on every
 * call, with no caching. A getter returns null when the layout lacks that id.
 */
public class Vector {
	public View view;
	public Vector(View view)
	{
		this.view=view;
	}
	public TextView getIdTextView() {
		TextView IdTextView = (TextView) view.findViewById(R.id.mIdTextView);
		return IdTextView;
	}
	public TextView getNameTextView() {
		TextView NameTextView = (TextView) view.findViewById(R.id.mNameTextView);
		return NameTextView;
	}
	public TextView getTextView() {
		TextView TextView = (TextView) view.findViewById(R.id.mTextView);
		return TextView;
	}
	public ImageView getImageView() {
		ImageView ImageView = (ImageView) view.findViewById(R.id.mImageView);
		return ImageView;
	}
	public ImageView getClassImageView() {
		ImageView ImageView = (ImageView) view.findViewById(R.id.mClassImageView);
		return ImageView;
	}	
}
