/*
 * Sets the portrait platform grid to four columns, which PlatformPage passes to its GridView; cell
 * building and item access come from PlatformPageAdapter.
 */
package com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.port;

import com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/** 竖屏的平台格子：每行4个 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {

    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> cells) {
        super(page, cells);
    }

    @Override
    public int getNumColumns() {
        return 4;
    }
}
