/*
 * Receives WeChat's answers. onCreate hands its intent to the api that AppActivity created, and
 * that api calls back onResp with a typed answer. onResp sends a successful login's code to native
 * code and a share's errCode on to the game. The activity finishes in onCreate, so it closes
 * without showing anything.
 */
package com.microbeam.tqdld.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.android.expand.PlatformWeiXin;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.cocos2dx.javascript.AppActivity;

/**
 * WeChat starts this activity with its answer; a login's code and a share's result go on to the game.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs AppActivity to have been created first: appActivity is null until its onCreate
        // runs, and then this line throws a NullPointerException.
        AppActivity.appActivity.api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // A login with any nonzero errCode passes nothing on, so the game gets no notice of
            // it.
            if (resp.errCode == 0) {
                PlatformWeiXin.receviedSecretNotice(((SendAuth.Resp) resp).code);
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            // Every share answer goes on, failed or not, as the errCode's text, for example "-2".
            PlatformWeiXin.onShareCallback(String.valueOf(resp.errCode));
        }
    }
}
