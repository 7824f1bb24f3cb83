// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves. Its api sees whether
// WeChat is installed, logs what it would send and hands on the answers that an intent carries;
// it never answers a login or a payment itself.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // The SDK's sendReq hands the request to WeChat; this one only logs it and returns
                // whether WeChat's package is installed.
                Log.i("IWXAPI", "sendReq " + req.getClass().getName() + " " + req.transaction);
                return isWXAppInstalled();
            }

            // WeChat's answer, in this stand-in's own extras: "answer" is "login" or "share",
            // "errCode" an int, "code" a login's code.
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp;
                if ("login".equals(intent.getStringExtra("answer"))) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("code");
                    resp = auth;
                } else if ("share".equals(intent.getStringExtra("answer"))) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra("errCode", -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
