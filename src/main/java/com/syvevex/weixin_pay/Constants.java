package com.syvevex.weixin_pay;

/**
 * 常量类.
 *
 */
public class Constants {

    /**
     * 微信开放平台分配的应用ID。
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

}
