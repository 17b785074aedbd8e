package com.syvevex.yuediao.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

/**
 * Loads a picture from its URL into an ImageView off the main thread.
 */
public class AsyImage {

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Hands the URL to the app's image loader (started by DemoApplication), or to Picasso when that
	 * is not started. An empty URL (or the text "null") leaves the view's picture as it is.
	 */
	public void LoadImage(String url, ImageView imageView) {
		if (imageView == null || url == null || url.trim().length() == 0 || "null".equals(url)) {
			return;
		}
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			loader.displayImage(url, imageView, options);
		} else {
			Picasso.with(imageView.getContext()).load(url).into(imageView);
		}
	}
}
