/*
 * Wraps one inflated row view and returns its id, name, text, image and class-image children by
 * looking each up by resource id on every call.
 */
package com.quaranix.android.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mmm_android_lib_v1.R;

public class Vector {
	/**
	 * Row view searched by every getter; a getter returns null when this view has no child with
	 * that id.
	 */
	public View view;
	public Vector(View view)
	{
		this.view=view;
	}
	public TextView getIdTextView() {
		return (TextView) view.findViewById(R.id.mIdTextView);
	}
	public TextView getNameTextView() {
		return (TextView) view.findViewById(R.id.mNameTextView);
	}
	public TextView getTextView() {
		return (TextView) view.findViewById(R.id.mTextView);
	}
	public ImageView getImageView() {
		return (ImageView) view.findViewById(R.id.mImageView);
	}
	public ImageView getClassImageView() {
		return (ImageView) view.findViewById(R.id.mClassImageView);
	}	
}
