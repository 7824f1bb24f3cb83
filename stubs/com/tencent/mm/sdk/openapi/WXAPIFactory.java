// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves. Its api sees whether
// WeChat is installed and logs what it would send; it never answers a login or a payment.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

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
                Log.i("IWXAPI", "sendReq " + req.getClass().getName() + " " + req.transaction);
                return isWXAppInstalled();
            }
        };
    }
}
