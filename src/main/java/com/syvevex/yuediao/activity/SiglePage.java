/*
 * Shows one web page chosen by the "type" extra. onCreate maps each known type to a title and URL,
 * fills the title bar and wires the back button. A share button appears when a "nickname" extra is
 * present. The URL is then loaded into a WebView with JavaScript and zoom enabled. SettingActivity
 * supplies the types jifen, about, hezuo and yijian. The erweima type builds its URL from extras
 * and the current chat user.
 */
package com.syvevex.yuediao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.syvevex.yuediao.R;
import com.hyphenate.chat.EMClient;

public class SiglePage extends Activity {
    private WebView webView;
    private String title;
    private String url;
    private String type;
    private String nickname;
    private String uesr_id;
    private String sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yuediao_sigle_page);
        // The Intent must carry extras, including "type", because both are dereferenced directly.
        // A type that matches no branch leaves title and url null.
        type = getIntent().getExtras().getString("type");
        nickname = getIntent().getExtras().getString("nickname");
        uesr_id = getIntent().getExtras().getString("uesr_id");
        sex = getIntent().getExtras().getString("sex");
        if (type.equals("jifen")) {
            title = "积分说明";
            url = "http://www.angler-site.example/home/news/show_news/id/4";
        }
        if (type.equals("about")) {
            title = "关于曰钓";
            url = "http://www.angler-site.example/home/news/show_news/id/3";
        }
        if (type.equals("hezuo")) {
            title = "曰钓商务合作";
            url = "http://www.angler-site.example/home/news/show_news/id/2";
        }
        if (type.equals("yijian")) {
            title = "意见反馈";
            url = "http://www.angler-site.example/home/feedback/add";
        }
        if (type.equals("erweima")) {
            title = "我的二维码";
            // user_id comes from EMClient's current user, not from the uesr_id extra. Nickname and
            // sex are concatenated as given, without URL encoding. For example, nickname "a b"
            // puts a raw space into the query.
            url = "http://www.angler-site.example/home/index/codeshow?nickname=" + nickname + "&user_id=" + EMClient.getInstance().getCurrentUser() + "&sex=" + sex + ".html";
        }
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // The share button is shown only when a nickname extra exists; otherwise it keeps its
        // layout visibility.
        if (getIntent().getExtras().getString("nickname") != null) {
            Button btnfengxiang = (Button) findViewById(R.id.btnfengxiang);
            btnfengxiang.setVisibility(View.VISIBLE);
            btnfengxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share uses fixed text and a fixed image URL, not the page being shown.
                    AndroidShare as = new AndroidShare(SiglePage.this, "今天你曰了吗？国内首家约钓平台！", "http://www.angler-site.example/d1.png");
                    as.show();
                }
            });
        }
        webView = (WebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // JavaScript and zoom are configured before loadUrl so they apply to the first page load.
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        webView.loadUrl(url);
    }
}
