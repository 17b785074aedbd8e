// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelbase.BaseReq): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    /** Whether the request carries all it needs to be handed to WeChat. */
    public abstract boolean checkArgs();
}
