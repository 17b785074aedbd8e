/*
 * Builds the settings screen and dispatches its actions. onCreate binds the views, shows the
 * installed version name and gives each row the same listener class, which branches on the clicked
 * view's id. Four rows open SiglePage with a "type" extra, and one row shows a toast. The version
 * row asks the server for version records and compares the last record's ver_code with the
 * installed versionCode; a higher server code offers to open that record's ver_url. Logout runs
 * through DemoHelper with a callback that switches to the UI thread, clears DemoApplication's
 * login state and finishes.
 */
package com.syvevex.yuediao.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvevex.yuediao.DemoApplication;
import com.syvevex.yuediao.DemoHelper;
import com.syvevex.yuediao.R;
import com.syvevex.yuediao.http.HttpUtil;
import com.syvevex.yuediao.ui.BaseActivity;
import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

    private Button bt_tc;
    private RelativeLayout set_clear;
    private RelativeLayout set_jifen, set_about, set_hezuo, set_yijian;
    private RelativeLayout rl_version;
    private TextView tv_version;
    private ImageButton setting_Back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuediao_setting);
        bt_tc = (Button) findViewById(R.id.set_tc);
        setting_Back = (ImageButton) findViewById(R.id.setting_Back);
        set_jifen = (RelativeLayout) findViewById(R.id.set_jifen);
        set_about = (RelativeLayout) findViewById(R.id.set_about);
        set_hezuo = (RelativeLayout) findViewById(R.id.set_hezuo);
        set_yijian = (RelativeLayout) findViewById(R.id.set_yijian);
        set_clear = (RelativeLayout) findViewById(R.id.set_clear);
        rl_version = (RelativeLayout) findViewById(R.id.rl_version);
        tv_version = (TextView) findViewById(R.id.tv_version);

        // Each view gets its own listener instance, but they all share one class, so adding a row
        // means both registering it here and adding its id to the switch.
        setting_Back.setOnClickListener(new myOnClickListener());
        bt_tc.setOnClickListener(new myOnClickListener());
        set_jifen.setOnClickListener(new myOnClickListener());
        set_about.setOnClickListener(new myOnClickListener());
        set_hezuo.setOnClickListener(new myOnClickListener());
        set_yijian.setOnClickListener(new myOnClickListener());
        set_clear.setOnClickListener(new myOnClickListener());
        rl_version.setOnClickListener(new myOnClickListener());
        // Prepending "" makes sure the label receives a String; because getVersion returns "" when
        // the package lookup fails, the label is then blank.
        tv_version.setText("" + getVersion());
    }

    /**
     * The four page rows differ only in the "type" value, which SiglePage reads to pick its title
     * and URL.
     */
    class myOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_Back:
                    SettingActivity.this.finish();
                    break;
                case R.id.set_jifen:
                    Intent intent = new Intent();
                    intent.putExtra("type", "jifen");
                    intent.setClass(SettingActivity.this, SiglePage.class);
                    startActivity(intent);
                    break;
                case R.id.set_clear:
                    // Only shows a success toast.
                    alert();
                    break;
                case R.id.set_about:
                    Intent intent_a = new Intent();
                    intent_a.putExtra("type", "about");
                    intent_a.setClass(SettingActivity.this, SiglePage.class);
                    startActivity(intent_a);
                    break;
                case R.id.set_hezuo:
                    Intent intent_h = new Intent();
                    intent_h.putExtra("type", "hezuo");
                    intent_h.setClass(SettingActivity.this, SiglePage.class);
                    startActivity(intent_h);
                    break;
                case R.id.rl_version:
                    CheckVersion();
                    break;
                case R.id.set_yijian:
                    Intent intent_y = new Intent();
                    intent_y.putExtra("type", "yijian");
                    intent_y.setClass(SettingActivity.this, SiglePage.class);
                    startActivity(intent_y);
                    break;
                case R.id.set_tc:
                    backloding();
                    break;
                default:
                    break;
            }
        }

    }

    private void alert() {
        Toast.makeText(this, "清除缓存成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a progress dialog that touches outside cannot close, then asks DemoHelper to log out,
     * passing false unchanged. Both the success and error callbacks dismiss the dialog and finish
     * this activity.
     */
    private void backloding() {
        final ProgressDialog pd = new ProgressDialog(SettingActivity.this);
        pd.setMessage(getResources().getString(R.string.Are_logged_out));
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        DemoHelper.getInstance().logout(false, new EMCallBack() {

            @Override
            public void onSuccess() {
                // Dialog and activity calls are posted with runOnUiThread because dismissing and
                // finishing must happen on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Resets the app-wide user data and login status held on DemoApplication
                        // before the screen closes.
                        DemoApplication.getInstance().userJson = null;
                        DemoApplication.getInstance().loginStatus = 2;
                        pd.dismiss();
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // On error the user still leaves the screen, after a toast.
                        pd.dismiss();
                        Toast.makeText(mActivity, "unbind devicetokens failed", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Reads this package's versionName; on NameNotFoundException it prints the stack trace and
     * returns the initial "".
     */
    private String getVersion() {
        String versionName = "";
        try {
            versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Log.i("dev", versionName);
            Log.v("getVersionCode", "getVersionCode");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Same lookup for versionCode; it returns 0 if the package is not found, so any positive
     * server code would then count as newer.
     */
    public int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            Log.e("this.getPackageName", getPackageName());
            Log.v("getVersionCode", "getVersionCode");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 检查软件版本
     */
    private void CheckVersion() {
        // Because the loop overwrites serverCode and url on every pass, only the last element of
        // "data" counts. For example, data [{ver_code:5},{ver_code:7}] with a local code of 6
        // gives 7 > 6 and shows the dialog. An empty array leaves serverCode at 0, so the
        // up-to-date toast appears.
        int versionCode = getVersionCode();
        Log.i("本地版本号", String.valueOf(versionCode));
        int serverCode = 0;
        String url = "";
        try {
            JSONObject json = getServer_version();
            int code = json.getInt("success");
            String content = json.getString("msg");
            JSONArray jsonArray = json.getJSONArray("data");
            for (int k = 0; k < jsonArray.length(); k++) {
                JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(k); //返回的是一个json对象
                serverCode = jsonObjectSon.getInt("ver_code");
                url = jsonObjectSon.getString("ver_url");
                Log.i("远程版本号", String.valueOf(serverCode));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        // The comparison is strict, so equal codes count as current.
        if (serverCode > versionCode) {
            showNoticeDialog(url);
        } else {
            Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 更新版本通知
     */
    private void showNoticeDialog(final String url) {
        // The positive button opens the server-supplied url with ACTION_VIEW, letting whichever
        // app handles that URI take over. The negative button only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本升级");
        builder.setMessage("发现新版本，请及时更新！");
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
        builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    private JSONObject getServer_version() throws Exception {
        // Posts one form field, action=3000, and parses the whole response body as a JSON object;
        // a parse failure throws to CheckVersion's catch.
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", "3000");
        String url = "http://www.angler-site.example/api/loader";
        String result = HttpUtil.postRequest(url, map);
        return new JSONObject(result);
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing; with false, this only happens
        // when this activity is the root of its task.
        moveTaskToBack(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press (repeat count 0) finishes this activity, and the event is still
        // passed to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
