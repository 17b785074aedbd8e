/*
 * Keeps one app-wide progress dialog in static fields. show builds and displays it unless one is
 * already showing; dismiss hides it and clears the reference, so the next show builds a new one.
 */
package com.syvevex.yuediao.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.syvevex.yuediao.R;

public class LoadingDialog {
  private static Dialog mDialog;
  private static TextView mInfo;

  public static void show(Activity context) {
    show(context, "", true);
  }

  public static void show(Activity context, String info) {
    show(context, info, true);
  }

  public static void show(Activity context, String info, boolean cancelable) {
    // While a dialog is showing, later calls do nothing, so their info text is ignored.
    if (mDialog == null || !mDialog.isShowing()) {
      mDialog = new Dialog(context, R.style.showDialog);
      mDialog.setContentView(context.getLayoutInflater().inflate(
          R.layout.dialog_progress, null));
      mDialog.setCanceledOnTouchOutside(false);
      // Touches outside never cancel the dialog; the cancelable flag decides only whether the back
      // key can close it.
      mDialog.setCancelable(cancelable);
      mInfo = (TextView) mDialog.findViewById(R.id.info);
      // An empty info string keeps the layout's own text.
      if (!StringUtils.isEmpty(info)) {
        mInfo.setText(info);
      }
      mDialog.show();
    }
  }

  public static void dismiss() {
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
    }
    mDialog = null;
  }
}
