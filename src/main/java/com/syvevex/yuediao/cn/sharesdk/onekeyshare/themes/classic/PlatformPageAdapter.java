/*
 * Each cell is a vertical LinearLayout with a 48 dp icon over a label, built once and reused
 * through convertView. getView gives the two WeChat platforms their bundled icon and label and
 * every other item the launcher icon and its name. Subclasses set only the column count, which
 * PlatformPage passes to its GridView.
 */
package com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevex.yuediao.R;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/** 平台列表的格子：图标加平台名 */
public abstract class PlatformPageAdapter extends BaseAdapter {

    private final PlatformPage page;
    /**
     * Kept as passed, not copied; PlatformPage's click listener resolves taps through getItem on
     * this list.
     */
    private final ArrayList<Object> cells;

    public PlatformPageAdapter(PlatformPage page, ArrayList<Object> cells) {
        this.page = page;
        this.cells = cells;
    }

    /** 每行的格子数 */
    public abstract int getNumColumns();

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The page's context, so the page must be shown before the grid draws.
        Context context = page.getContext();
        LinearLayout cell;
        ImageView icon;
        TextView label;
        if (convertView instanceof LinearLayout) {
            cell = (LinearLayout) convertView;
            // Children are found by order, icon at 0 and label at 1, matching how the else branch
            // adds them.
            icon = (ImageView) cell.getChildAt(0);
            label = (TextView) cell.getChildAt(1);
        } else {
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            icon = new ImageView(context);
            cell.addView(icon, new LinearLayout.LayoutParams(size, size));
            label = new TextView(context);
            label.setTextColor(Color.DKGRAY);
            label.setGravity(Gravity.CENTER);
            cell.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        Object item = getItem(position);
        // A non-Platform item shows its String.valueOf text, "null" for a null.
        String name = item instanceof Platform ? ((Platform) item).getName() : String.valueOf(item);
        if (Wechat.NAME.equals(name)) {
            icon.setImageResource(R.drawable.ssdk_oks_classic_wechat);
            label.setText(R.string.ssdk_wechat);
        } else if (WechatMoments.NAME.equals(name)) {
            icon.setImageResource(R.drawable.ssdk_oks_classic_wechatmoments);
            label.setText(R.string.ssdk_wechatmoments);
        } else {
            // Each branch sets both icon and label, so a reused cell never keeps the previous
            // platform's picture or text.
            icon.setImageResource(R.drawable.ic_launcher);
            label.setText(name);
        }
        return cell;
    }
}
