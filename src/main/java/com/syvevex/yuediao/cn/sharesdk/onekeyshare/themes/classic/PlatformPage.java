/*
 * Builds the share dialog in code: a title, a grid of the platforms ShareSDK lists and a cancel
 * button. show stores the context and calls onCreate at once; the subclass's adapter sets the
 * column count and draws the cells, and a tap on a platform closes the dialog and passes the
 * platform to OnekeyShareThemeImpl.share. The orientation methods change only the window's width
 * and position, and only when called before show.
 */
package com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;
import java.util.Arrays;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/** 平台列表页：一个列出可分享平台的对话框，点选平台即分享 */
public abstract class PlatformPage {

    private final OnekeyShareThemeImpl impl;
    /**
     * Set in show; the adapter reads it through getContext while drawing cells.
     */
    private Context context;
    /**
     * Created at the end of onCreate; the listeners use it only on click, when it already exists.
     */
    private Dialog dialog;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public PlatformPage(OnekeyShareThemeImpl impl) {
        this.impl = impl;
    }

    public Context getContext() {
        return context;
    }

    public void show(Context context) {
        this.context = context;
        onCreate();
    }

    public void onCreate() {
        ArrayList<Object> cells = new ArrayList<Object>();
        Platform[] platforms = ShareSDK.getPlatformList();
        // A null platform list gives an empty grid.
        if (platforms != null) {
            cells.addAll(Arrays.asList(platforms));
        }
        final PlatformPageAdapter adapter = newAdapter(cells);
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp of padding and spacing, e.g. 36 px at density 3.
        int pad = (int) (12 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText(R.string.ssdk_oks_share);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(context);
        // The column count comes from the adapter, e.g. 4 with PlatformPageAdapterPort and 6 with
        // PlatformPageAdapterLand.
        grid.setNumColumns(adapter.getNumColumns());
        grid.setVerticalSpacing(pad);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object cell = adapter.getItem(position);
                // Only Platform cells start a share; a tap on anything else is ignored and the
                // dialog stays open.
                if (cell instanceof Platform) {
                    dialog.dismiss();
                    impl.share((Platform) cell);
                }
            }
        });
        LinearLayout.LayoutParams gridLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        gridLp.topMargin = pad;
        gridLp.bottomMargin = pad;
        root.addView(grid, gridLp);

        Button cancel = new Button(context);
        cancel.setText(R.string.ssdk_oks_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // A tap outside the dialog closes it without sharing.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Without a window the default size and position stay.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // 横屏：居中，占屏幕宽度的三分之二
                lp.gravity = Gravity.CENTER;
                // E.g. 1920 px across gives a 1280 px wide dialog.
                lp.width = context.getResources().getDisplayMetrics().widthPixels * 2 / 3;
            } else {
                // 竖屏：贴底，占满屏幕宽度
                lp.gravity = Gravity.BOTTOM;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            window.setAttributes(lp);
        }
        dialog.show();
    }

    /** 页面按竖屏排布 */
    public void requestPortraitOrientation() {
        // Read once when onCreate sizes the window, so a call after show has no effect on the open
        // dialog.
        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /** 页面按横屏排布 */
    public void requestLandscapeOrientation() {
        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /** 子类给出平台格子的适配器 */
    protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> cells);
}
