/*
 * Builds one plain-text ACTION_SEND intent, asks the package manager which activities accept it,
 * and lists their labels in a dialog with "更多" as the last entry. Picking a listed app sends a
 * copy of the intent aimed at that app's component. Picking "更多" wraps the original intent in the
 * system chooser. Either way the chosen intent is started from the stored context, and a toast is
 * shown if no activity can take it.
 */
package com.syvevex.yuediao.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

/**
 * 系统分享：列出本机能接收文字分享的应用，选中后把文字（附图片地址）发给它；
 * 最后一项"更多"打开系统的分享选择器。
 */
public class AndroidShare {

    private final Context mContext;
    private final String mText;
    private final String mImageUrl;

    public AndroidShare(Context context, String text, String imageUrl) {
        mContext = context;
        mText = text;
        mImageUrl = imageUrl;
    }

    public void show() {
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, "曰钓分享");
        // A null text becomes empty, and the image address is appended after one space, e.g. text
        // "好鱼" and image "a.jpg" give "好鱼 a.jpg".
        String body = mText == null ? "" : mText;
        if (!TextUtils.isEmpty(mImageUrl)) {
            body = body + " " + mImageUrl;
        }
        send.putExtra(Intent.EXTRA_TEXT, body);

        PackageManager pm = mContext.getPackageManager();
        final List<ResolveInfo> targets = pm.queryIntentActivities(send, 0);
        // One slot beyond the targets holds "更多", so with three targets the labels have four
        // entries and index 3 opens the chooser.
        String[] labels = new String[targets.size() + 1];
        for (int i = 0; i < targets.size(); i++) {
            labels[i] = String.valueOf(targets.get(i).loadLabel(pm));
        }
        labels[targets.size()] = "更多";

        new AlertDialog.Builder(mContext)
                .setTitle("分享到")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // which indexes targets directly because labels were filled in the same
                        // order.
                        if (which < targets.size()) {
                            ResolveInfo target = targets.get(which);
                            // A copy is made so the shared send intent keeps no component and can
                            // still be used for the chooser.
                            intent = new Intent(send);
                            intent.setComponent(new ComponentName(target.activityInfo.packageName,
                                    target.activityInfo.name));
                        } else {
                            intent = Intent.createChooser(send, "分享到");
                        }
                        // A context that is not an Activity needs NEW_TASK to start an activity.
                        if (!(mContext instanceof android.app.Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, "没有可以分享的应用", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
