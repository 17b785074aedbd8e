/*
 * The setters store each value in a map under a fixed key, later calls replacing earlier ones;
 * show then gives a copy of the map, the customize callback and the SSO flag to a new
 * OnekeyShareThemeImpl, which opens the page. The keys must match those OnekeyShareThemeImpl.share
 * reads.
 */
package com.syvevex.yuediao.cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;

/** 快捷分享的入口：设置分享内容后调用show打开分享页面 */
public class OnekeyShare {

    /**
     * Fields never set are absent, so share reads them as null.
     */
    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private ShareContentCustomizeCallback customizeCallback;
    private boolean disableSSO;

    /** title标题 */
    public void setTitle(String title) {
        params.put("title", title);
    }

    /** titleUrl是标题的网络链接 */
    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    /** text是分享文本 */
    public void setText(String text) {
        params.put("text", text);
    }

    /** 网络图片地址 */
    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    /** url在微信（包括好友、朋友圈）中使用 */
    public void setUrl(String url) {
        params.put("url", url);
    }

    /** 分享此内容的网站地址 */
    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    /** 安装文件下载地址 */
    public void setInstallUrl(String installUrl) {
        params.put("installUrl", installUrl);
    }

    /** 关闭sso授权 */
    public void disableSSOWhenAuthorize() {
        disableSSO = true;
    }

    /** 设置一个用于编辑不同平台分享内容的回调 */
    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    /** 打开分享页面 */
    public void show(Context context) {
        // The SDK is initialised before the page asks it for the platform list.
        ShareSDK.initSDK(context);
        OnekeyShareThemeImpl theme = new OnekeyShareThemeImpl();
        // A copy, so setters called after show do not change a page already open.
        theme.setShareParamsMap(new HashMap<String, Object>(params));
        theme.setCustomizeCallback(customizeCallback);
        theme.setDisableSSO(disableSSO);
        theme.show(context);
    }
}
