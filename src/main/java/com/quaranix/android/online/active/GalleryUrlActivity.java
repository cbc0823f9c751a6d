/*
 * A full-screen pager of images whose addresses arrive as one comma-separated "photos" extra. The
 * string is split into a list that feeds a UrlPagerAdapter. The adapter's item-change callback
 * keeps the title showing the current page over the total.
 */
package com.quaranix.android.online.active;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

/**
 * 图片查看器
 * 
 */
public class GalleryUrlActivity extends Activity {

	private GalleryViewPager mViewPager;
	public ImageView mBackImageView;
	private TextView mTitleTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before any content is set, which Android requires of
		// requestWindowFeature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_gallery_url);
		mBackImageView = (ImageView) findViewById(R.id.mBackImageView);
		mBackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleTextView = (TextView) findViewById(R.id.mTitleTextView);

		final List<String> items = new ArrayList<String>();

		Bundle bundle = this.getIntent().getExtras();
		// With no extras this stays empty, so the pager has no pages and the title reads "1/0".
		String[] urls = new String[] {};
		if (bundle != null) {
			String photos = bundle.getString("photos");
			Log.i("mlog", "photos:" + photos);
			// Splitting gives one page per entry. For example, "a.jpg,b.jpg,c.jpg" gives three
			// pages and the title starts at "1/3", and String.split drops trailing empty entries.
			urls = photos.split(",");
		}
		Collections.addAll(items, urls);

		mTitleTextView.setText("1/" + items.size());

		final UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
		pagerAdapter
				.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
					@Override
					public void onItemChange(int currentPosition) {
						// currentPosition is 0-based, so moving to the second of three images
						// shows "2/3".
						mTitleTextView.setText((currentPosition + 1) + "/"
								+ items.size());
					}
				});

		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		// The pager keeps up to three pages on each side of the current one loaded.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(pagerAdapter);

	}
}
