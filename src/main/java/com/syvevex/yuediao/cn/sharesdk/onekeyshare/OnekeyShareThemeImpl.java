/*
 * show stores the context and opens the platform page for the current orientation; the page calls
 * share with the chosen platform, which builds ShareSDK parameters from the map, lets the callback
 * edit them and starts the share with this object as listener, so the outcome comes back as a
 * toast. show has to run first, since it sets the context the toasts need.
 */
package com.syvevex.yuediao.cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.Toast;

import com.syvevex.yuediao.R;
import com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.land.PlatformPageLand;
import com.syvevex.yuediao.cn.sharesdk.onekeyshare.themes.classic.port.PlatformPagePort;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/** 分享页面的主题：按屏幕方向打开平台列表页，点选平台后组装分享内容并分享 */
public class OnekeyShareThemeImpl implements PlatformActionListener {

    /**
     * Starts empty, so without setShareParamsMap every field is null.
     */
    private HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();
    private ShareContentCustomizeCallback customizeCallback;
    /** 分享不经过授权，此开关只作记录 */
    private boolean disableSSO;
    private Context context;

    public void setShareParamsMap(HashMap<String, Object> shareParamsMap) {
        this.shareParamsMap = shareParamsMap;
    }

    public void setCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void setDisableSSO(boolean disableSSO) {
        this.disableSSO = disableSSO;
    }

    /** 横屏打开PlatformPageLand，否则PlatformPagePort */
    public void show(Context context) {
        this.context = context;
        PlatformPage page;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            page = new PlatformPageLand(this);
        } else {
            page = new PlatformPagePort(this);
        }
        page.show(context);
    }

    /** 用设置的内容组装分享参数，交给自定义回调修改，再通过平台分享 */
    public void share(Platform platform) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle((String) shareParamsMap.get("title"));
        sp.setTitleUrl((String) shareParamsMap.get("titleUrl"));
        sp.setText((String) shareParamsMap.get("text"));
        sp.setImageUrl((String) shareParamsMap.get("imageUrl"));
        sp.setUrl((String) shareParamsMap.get("url"));
        sp.setSiteUrl((String) shareParamsMap.get("siteUrl"));
        // The type follows the first non-empty of url and imageUrl: both set gives a web page,
        // only imageUrl an image, neither plain text.
        if (!TextUtils.isEmpty(sp.getUrl())) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
        } else if (!TextUtils.isEmpty(sp.getImageUrl())) {
            sp.setShareType(Platform.SHARE_IMAGE);
        } else {
            sp.setShareType(Platform.SHARE_TEXT);
        }
        // The callback runs after the type is chosen, so it can change the type as well as the
        // fields for one platform.
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, sp);
        }
        // Set before share so this share's completion or failure reaches onComplete or onError.
        platform.setPlatformActionListener(this);
        platform.share(sp);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        toast(R.string.ssdk_oks_share_completed);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        toast(R.string.ssdk_oks_share_failed);
    }

    /** 平台在主线程回调 */
    private void toast(int resId) {
        // No toast if show was never called.
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
