// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): billing is not
// rebuilt. The API it makes only hands a request to an installed WeChat app (package com.tencent.mm)
// by its launch intent; with no WeChat installed sendReq answers false, and no payment is ever made
// or reported here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
    }

    private static class WXApi implements IWXAPI {
        private final Context context;
        private String appId;
        private boolean registered;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        private Intent wechatIntent() {
            PackageManager pm = context.getPackageManager();
            return pm == null ? null : pm.getLaunchIntentForPackage(WECHAT_PACKAGE);
        }

        @Override
        public boolean registerApp(String id) {
            if (id != null) {
                appId = id;
            }
            // The SDK announces the app id to WeChat by a broadcast. Here registering only checks
            // that WeChat has a launch intent and records the answer. sendReq below does not need
            // it and only logs the flag.
            registered = wechatIntent() != null;
            if (!registered) {
                Log.w("WXAPI", "registerApp " + appId + ": WeChat is not installed");
            }
            return registered;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || !req.checkArgs()) {
                Log.w("WXAPI", "sendReq: incomplete request, not handed on");
                return false;
            }
            Intent intent = wechatIntent();
            if (intent == null) {
                Log.w("WXAPI", "sendReq: WeChat is not installed, request not handed on, nothing paid");
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("_wxapi_appid", appId);
            intent.putExtra("_wxapi_transaction", req.transaction);
            if (req instanceof PayReq) {
                PayReq pay = (PayReq) req;
                intent.putExtra("_wxapi_payreq_appid", pay.appId);
                intent.putExtra("_wxapi_payreq_partnerid", pay.partnerId);
                intent.putExtra("_wxapi_payreq_prepayid", pay.prepayId);
                intent.putExtra("_wxapi_payreq_noncestr", pay.nonceStr);
                intent.putExtra("_wxapi_payreq_timestamp", pay.timeStamp);
                intent.putExtra("_wxapi_payreq_packagevalue", pay.packageValue);
                intent.putExtra("_wxapi_payreq_sign", pay.sign);
                intent.putExtra("_wxapi_payreq_extdata", pay.extData);
            }
            try {
                context.startActivity(intent);
            } catch (RuntimeException e) {
                Log.w("WXAPI", "sendReq: WeChat could not be started: " + e);
                return false;
            }
            Log.i("WXAPI", "sendReq: request handed on to WeChat (registered=" + registered + ")");
            return true;
        }
    }
}
