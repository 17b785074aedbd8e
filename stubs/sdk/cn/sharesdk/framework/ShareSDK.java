// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): keeps the application context and names
// the platforms this app shares to (Wechat, WechatMoments). Sharing itself is a service not rebuilt
// here: see Platform.share.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static Context context;

    public static synchronized void initSDK(Context ctx) {
        if (context == null && ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    /** The platforms offered on the share page, in the order shown; null before initSDK. */
    public static synchronized Platform[] getPlatformList() {
        if (context == null) {
            return null;
        }
        return new Platform[]{new Wechat(context), new WechatMoments(context)};
    }

    /** The platform with that NAME, or null if none (or before initSDK). */
    public static Platform getPlatform(String name) {
        Platform[] list = getPlatformList();
        if (list != null) {
            for (Platform p : list) {
                if (p.getName().equals(name)) {
                    return p;
                }
            }
        }
        return null;
    }
}
