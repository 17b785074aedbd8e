package com.syvevex.yuediao;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import com.hyphenate.chat.EMClient;
import com.syvevex.yuediao.util.imgView.ImageLoadTool;

import org.json.JSONObject;

/**
 * The application: holds the logged-in user's state and starts the image loader and the chat
 * client, which nothing else starts.
 */
public class DemoApplication extends Application {

	/** Preference keys under which the screens store the user's balance. */
	public static String balance1 = "balance";
	public static String balance2 = "balance";
	public static String currentUserNick = "";

	private static DemoApplication instance;

	public double balance;
	/** 1 logged in, 2 logged out, 0 not yet known. */
	public int loginStatus;
	public JSONObject userJson;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The screens call HttpUtil on the main thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		ImageLoadTool.imageLoadConfig(this);
		EMClient.getInstance().init(this);
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	/** The user's preferences. */
	public static SharedPreferences getSpUser() {
		return instance.getSharedPreferences("user", Context.MODE_PRIVATE);
	}
}
