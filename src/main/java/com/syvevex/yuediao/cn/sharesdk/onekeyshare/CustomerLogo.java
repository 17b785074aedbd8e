/*
 * Plain holder for one custom share entry's bitmap, label and click listener; its fields are
 * public and set directly by callers.
 */
package com.syvevex.yuediao.cn.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/** 自定义快捷键并显示的文字和图片，只包含自定义图标。 */
public class CustomerLogo {
    public Bitmap logo;
    public String label;
    public View.OnClickListener listener;
}
