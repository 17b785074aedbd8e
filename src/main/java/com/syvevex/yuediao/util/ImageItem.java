package com.syvevex.yuediao.util;

import android.graphics.Bitmap;

/**
 * One picked picture: where it is stored and, once loaded, its bitmap.
 */
public class ImageItem {
	public String imagePath;
	public Bitmap bitmap;
}
