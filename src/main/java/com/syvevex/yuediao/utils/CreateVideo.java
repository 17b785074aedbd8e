/*
 * Builds a thumbnail bitmap for a video path or URL by reaching MediaMetadataRetriever through
 * reflection. On API 9 and below it captures a frame; above that it decodes the embedded picture
 * first and falls back to getFrameAtTime with no arguments. Any failure returns null, and the
 * retriever is released in the finally block once it has been created.
 */
package com.syvevex.yuediao.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("rawtypes")
public class CreateVideo {
	@SuppressLint("InlinedApi")
	@SuppressWarnings({ "unchecked", "static-access" })
	public static Bitmap createVideoThumbnail(String url) {
		Class mediaRetrieverClass = null;
		Object mediaRetrieverObject = null;
		try {
			
			mediaRetrieverClass = Class.forName("android.media.MediaMetadataRetriever");
			
			mediaRetrieverObject = mediaRetrieverClass.newInstance();
			
			Method setDataSourceMethod = mediaRetrieverClass.getMethod("setDataSource", String.class);
			//设置要显示的视频文件的url地址
			setDataSourceMethod.invoke(mediaRetrieverObject, url);
			Bitmap bitmap;
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
				//如果系统sdk版本小于等于9，即Android2.3，调用MediaMetadataRetriever的captureFrame方法捕获帧为一张图片显示，实现缩略图
				Method captureFrameMethod = mediaRetrieverClass.getMethod("captureFrame");
				bitmap = (Bitmap) captureFrameMethod.invoke(mediaRetrieverObject);
			}
			else {
				//如果系统sdk版本大于9，可以调用MediaMetadataRetriever的getEmbeddedPicture方法实现缩略图
				Method getEmbeddedPictureMethod = mediaRetrieverClass.getMethod("getEmbeddedPicture");
				byte[] picture = (byte[]) getEmbeddedPictureMethod.invoke(mediaRetrieverObject);
				
				// The embedded picture may be absent (null) or fail to decode (decodeByteArray
				// returns null); either way control falls through to frame capture.
				if(picture != null)
				{
					bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
					
					if(bitmap != null)
						return bitmap;
				}
				
				//如果上面getEmbeddedPicture方法没有捕捉到图片，则可以调用MediaMetadataRetriever的getFrameAtTime方法捕获帧为一张图片显示，实现缩略图
				Method getFrameAtTimeMethod = mediaRetrieverClass.getMethod("getFrameAtTime");
				bitmap = (Bitmap)getFrameAtTimeMethod.invoke(mediaRetrieverObject);
			}
			return bitmap;
		} catch (IllegalArgumentException ex) {
		} catch (RuntimeException ex) {
		} catch (InstantiationException e) {
			Log.e("TAG", "createVideoThumbnail", e);
		} catch (InvocationTargetException e) {
			Log.e("TAG", "createVideoThumbnail", e);
		} catch (ClassNotFoundException e) {
			Log.e("TAG", "createVideoThumbnail", e);
		} catch (NoSuchMethodException e) {
			Log.e("TAG", "createVideoThumbnail", e);
		} catch (IllegalAccessException e) {
			Log.e("TAG", "createVideoThumbnail", e);
		}finally
		{
			// mediaRetrieverObject is set only after newInstance succeeds, so this check also
			// guarantees mediaRetrieverClass is non-null before getMethod.
			if (mediaRetrieverObject!= null) {
				try {
					Method releaseMethod = mediaRetrieverClass.getMethod("release");
					releaseMethod.invoke(mediaRetrieverObject);
				} catch (Exception ex) {}
			}
		}
		
		// Reached only after a caught exception; IllegalArgumentException and other
		// RuntimeExceptions return null without logging.
		return null;
	}
}
