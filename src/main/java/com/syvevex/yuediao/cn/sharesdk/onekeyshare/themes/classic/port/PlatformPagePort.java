/*
 * Portrait variant of the classic platform page: it asks for portrait orientation when created and
 * supplies a portrait cell adapter, with the rest inherited from PlatformPage.
 */
package com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.port;

import com.syvevex.yuediao.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl theme) {
		super(theme);
	}

	public void onCreate() {
		// 设置竖屏显示
		requestPortraitOrientation();
		// Portrait is requested first, then the parent's onCreate runs.
		super.onCreate();
	}

	/**
	 * Wraps the given cells in PlatformPageAdapterPort.
	 */
	protected PlatformPageAdapter newAdapter(ArrayList<Object> cells) {
		return new PlatformPageAdapterPort(this, cells);
	}

}
