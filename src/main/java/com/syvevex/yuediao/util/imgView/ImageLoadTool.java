package com.syvevex.yuediao.util.imgView;

import android.content.Context;
import android.graphics.Bitmap;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.config.CachePathConstants;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class ImageLoadTool {

	/*
	 * 初始化imgLoad框架
	 * 参数context
	 */
	public static void imageLoadConfig(Context context) {
		// StorageUtils resolves this folder on external storage when it is usable, otherwise in
		// the app's own cache directory.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				CachePathConstants.IMG_CACHE_PATH);
		// A disk cache given to the builder overrides its file count, so the cache keeps that
		// count itself: past 5 files the least recently used goes. Should it fail to open, the
		// builder makes its own with the same count.
		DiskCache diskCache = null;
		try {
			diskCache = new LruDiscCache(cacheDir, null, new Md5FileNameGenerator(), 0, 5);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// LIFO serves the newest request first, so images just scrolled into view beat older
		// queued ones; workers run at priority 3, below the UI thread.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(5)
				.diskCache(diskCache)
				.writeDebugLogs().build();
		// ImageLoader.getInstance() cannot display images until this init has run, so call this
		// first.
		ImageLoader.getInstance().init(config);
	}

	/*
	 * imgLoad加载用户头像类属性配置（无圆角）
	 * 参数options
	 */
	public static DisplayImageOptions userHeadImgOptionsInit(
			DisplayImageOptions optionsUserHead) {
		// A radius of 0 leaves the corners square.
		return userHeadImgOptionsInit(optionsUserHead, 0);
	}

	/*
	 * imgLoad加载用户头像类属性配置
	 * 参数:options、
	 * 圆角值(int型，0表示无圆角)
	 */
	public static DisplayImageOptions userHeadImgOptionsInit(
			DisplayImageOptions optionsUserHead, int cornerRadiusPixels) {
		// One placeholder covers loading, empty URI and failure alike. ARGB_8888 costs 4 bytes per
		// pixel, so a 200x200 avatar takes 160,000 bytes in the memory cache.
		return new DisplayImageOptions.Builder()
				// 下载过程中显示的图片
				.showImageOnLoading(R.drawable.aa1)
				// 设置图片Uri为空的时候显示的图片
				.showImageForEmptyUri(R.drawable.aa1)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.aa1)
				// 加载开始前不重置ImageView
				.resetViewBeforeLoading(false)
				// 设置图片的解码配置
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				// 启用exif参数
				.considerExifParams(true)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 图片圆角设置，cornerRadiusPixels 为圆角值
				.displayer(new RoundedBitmapDisplayer(cornerRadiusPixels))
				.build();
	}
	
	/*
	 * imgLoad加载图片配置，Uri为空时显示指定的默认图片
	 */
	public static DisplayImageOptions imgOptionsInit(
			DisplayImageOptions options, int defaultImg) {
		// Only an empty URI shows defaultImg; while loading, the view keeps its previous content.
		return new DisplayImageOptions.Builder()
				// 设置图片Uri为空的时候显示的图片
				.showImageForEmptyUri(defaultImg)
				// 加载开始前不重置ImageView
				.resetViewBeforeLoading(false)
				// 设置图片的解码配置
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				// 启用exif参数
				.considerExifParams(true)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				.build();
	}
	
}
