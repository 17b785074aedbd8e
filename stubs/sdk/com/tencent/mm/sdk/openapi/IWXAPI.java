// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.IWXAPI): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app id with WeChat; false when WeChat is not installed. */
    boolean registerApp(String appId);

    /**
     * Hands the request on to the WeChat app; true when handed on, false when it could not be
     * (WeChat not installed, incomplete request). It never pays anything itself.
     */
    boolean sendReq(BaseReq req);
}
