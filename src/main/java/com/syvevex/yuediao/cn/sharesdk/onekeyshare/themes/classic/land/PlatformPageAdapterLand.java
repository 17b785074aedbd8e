/*
 * Sets the landscape platform grid to six columns, which PlatformPage passes to its GridView; cell
 * building and item access come from PlatformPageAdapter.
 */
package com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.land;

import com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 横屏的平台格子：每行6个 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

    public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> cells) {
        super(page, cells);
    }

    @Override
    public int getNumColumns() {
        return 6;
    }
}
