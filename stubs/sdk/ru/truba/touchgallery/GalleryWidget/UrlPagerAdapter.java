// Stand-in for AndroidTouchGallery (ru.truba.touchgallery.GalleryWidget): the pager adapter of
// images given by url.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaranix.android.lib.ImageLoader;

import java.util.List;

/**
 * Each page is an ImageView whose image the app's own ImageLoader downloads (and caches) from the
 * page's url; the view's tag holds the url, as the loader expects.
 */
public class UrlPagerAdapter extends BasePagerAdapter {
	private final ImageLoader mImageLoader;

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String url = mResources.get(position);
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setTag(url);
		mImageLoader.DisplayImage(url, imageView, false);
		container.addView(imageView);
		return imageView;
	}
}
