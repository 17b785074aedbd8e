/*
 * Landscape variant of the classic platform page: it asks for landscape orientation when created
 * and gives the page a landscape cell adapter, leaving everything else to PlatformPage.
 */
package com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.land;

import com.syvevex.yuediao.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 横向的分享页面管理类 */
public class PlatformPageLand extends PlatformPage {

    public PlatformPageLand(OnekeyShareThemeImpl theme) {
        super(theme);
    }

    public void onCreate() {
        // 设置横屏显示
        requestLandscapeOrientation();
        // The orientation request comes before the parent's onCreate, so the parent's setup runs
        // after landscape has been asked for.
        super.onCreate();
    }

    /**
     * Override of the parent's adapter factory; it wraps the given cells in
     * PlatformPageAdapterLand.
     */
    protected PlatformPageAdapter newAdapter(ArrayList<Object> cells) {
        return new PlatformPageAdapterLand(this, cells);
    }
}
