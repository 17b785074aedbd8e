/*
 * Storage path names for the app: relative ones built from the folder name, and absolute ones
 * rooted at the external storage directory.
 */
package com.syvevex.yuediao.config;

public class CachePathConstants {
    public final static String APP_PATH_NAME = "yueDiao";
    public final static String IMG_CACHE_PATH=APP_PATH_NAME+"/Cache";
		/**
		 * Evaluated once when the class loads, so it holds the external storage path at that
		 * moment, and it ends with a slash.
		 */
		public static final String SAVE_APP_PATH=android.os.Environment.getExternalStorageDirectory().getPath()
	    		+"/"+APP_PATH_NAME+"/";	
		public static final String FULL_APP_PATH_NAME=SAVE_APP_PATH+"/Cache";
		
		/**
		 * Resolves to the app folder followed by app, for example <storage>/yueDiao/app.
		 */
		public static final String UPDATE_CACHE_PATH = SAVE_APP_PATH+"app";
}
