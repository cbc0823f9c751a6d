/*
 * Callback that receives a downloaded bitmap with its source URL and the image view it is for.
 */
package com.quaranix.android.lib;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload 
{
	void onDownloadSucc(Bitmap bit, String url,ImageView imageView);
}
