/*
 * The game's main activity. onCreate stores the instance in the static appActivity, then creates
 * and registers the WeChat api, then starts the network monitor. WXEntryActivity and other static
 * code reach the api through appActivity.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.android.expand.NetWorkReceiver;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: creates the WeChat api and starts the network monitor.
 */
public class AppActivity extends Cocos2dxActivity {
    // Placeholder: set the app id that WeChat's open platform gave this app.
    public static final String APP_ID = "wx0000000000000000";

    /**
     * Null until the first onCreate; each later instance replaces it.
     */
    public static AppActivity appActivity;
    public IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appActivity = this;
        // Assigned before the monitor starts, so appActivity.api is set by the time onCreate
        // returns.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.registerApp(APP_ID);
        NetWorkReceiver.initNetworkMonitor();
    }
}
