/*
 * Single-method callback that receives a platform together with its share parameters, so each
 * platform's shared content can be adjusted separately.
 */
package com.syvevex.yuediao.cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 这个callback用于编辑不同平台的分享内容，方便分享到微信、微博等平台后，微信好友看到是图片，QQ空间为超链接等 */
public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
