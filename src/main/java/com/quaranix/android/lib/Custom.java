/*
 * Sets a TextView's text, color and size in one static call; setTextSize(float) reads the size in
 * scaled pixels.
 */
package com.quaranix.android.lib;

import android.widget.TextView;

public class Custom 
{
	public static void setTextView(TextView mTextView,String title,int textColor,float textSize)
	{
		mTextView.setText(title);
		mTextView.setTextColor(textColor);
		mTextView.setTextSize(textSize);
	}
}
