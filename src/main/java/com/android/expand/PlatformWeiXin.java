/*
 * Static bridge between the game's script side and the WeChat SDK held as
 * AppActivity.appActivity.api. It checks installation, starts login, shares images or web pages,
 * and launches payment, each by building an SDK request and passing it to sendReq. Share and pay
 * requests are built on the UI thread from JSON strings. Share results travel back through
 * onShareCallback, which evaluates them as script on the GL thread. The login, share and pay paths
 * need AppActivity.appActivity and its api set up first.
 */
package com.android.expand;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.microbeam.tqdld.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Util;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformWeiXin extends Activity {
    /**
     * Target thumbnail width in pixels for image shares; the height follows the source aspect
     * ratio.
     */
    private static final int thumbnailSize = 150;
    public static String shareText = "";

    public static boolean isWeiXinInstalled() {
        return AppActivity.appActivity.api.isWXAppInstalled();
    }

    /**
     * Sends an auth request with a fixed scope, state and transaction; nothing is returned here,
     * and the result comes back through the SDK.
     */
    public static void loginWeiXin() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "123";
        req.transaction = "login";
        AppActivity.appActivity.api.sendReq(req);
    }

    public static void shareToWeiXin(String jsonString){
        String title = "";
        String des = "";
        String url = "";
        String image = "";
        int shareType = 0;
        int mode = 0;
        try {
            // Keys are read in order and any missing one throws, so the later fields keep their
            // defaults; for example, without "image", shareType and mode both stay 0.
            JSONObject json = new JSONObject(jsonString);
            title = json.getString("title");
            des = json.getString("des");
            url = json.getString("url");
            image = json.getString("image");
            shareType = json.getInt("shareType");
            // The mode is read from the key spelled "modle" in the incoming JSON.
            mode = json.getInt("modle");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Copies into final locals so the UI-thread Runnable can capture them.
        final String tempTitle = title;
        final String tempDes = des;
        final int tempShareType = shareType;
        final String tempUrl = url;
        final String tempImage = image;
        final int tempMode = mode;
        try {
            // Only exceptions raised while posting the Runnable are caught here; failures inside
            // run() surface on the UI thread.
            AppActivity.appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any nonzero mode selects scene 1.
                    int scene = tempMode != 0 ? 1 : 0;
                    // shareType 0 sends a local image file; 1 and every other value send an
                    // identical web-page message.
                    if(tempShareType == 0){
                        //发送多媒体消息
                        Bitmap bitmap= BitmapFactory.decodeFile(tempImage);
                        // A missing or undecodable file ends the share silently, and this code
                        // sends no callback.
                        if(bitmap==null){
                            return;
                        }
                        WXImageObject imageObject = new WXImageObject(bitmap);
                        WXMediaMessage msg = new WXMediaMessage();//创建WXMediaMessage对象
                        msg.mediaObject = imageObject;//设置多多媒体数据

                        int thumbWidth = thumbnailSize;  //设置缩略图的大小
                        // Keeps the aspect ratio: an image 400 wide and 600 tall gives a 150 by
                        // 225 thumbnail.
                        int thumbHeight = (int)(bitmap.getHeight() * 1.0 / bitmap.getWidth() * thumbWidth);  //设置缩略图的Height
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, thumbWidth, thumbHeight, true);
                        // createScaledBitmap can hand back the source itself when no scaling is
                        // needed, so the original is recycled only when a distinct thumbnail was
                        // made.
                        if (thumbBmp != bitmap) bitmap.recycle();
                        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);//设置缩略图

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // Transaction ids join a type prefix with the current millisecond clock,
                        // giving "img" followed by the clock value.
                        req.transaction = createTransactionId("img");
                        req.message = msg;
                        req.scene = scene;                //设置请求场景（好友列表 or 朋友圈

                        AppActivity.appActivity.api.sendReq(req);
                    }else if(tempShareType == 1){
                        //创建网页URL对象
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = tempUrl;
                        //创建WXMediaMessage对象，并把web对象传递到这个对象中
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = tempTitle;                    //设置多媒体数据的标题
                        msg.description = tempDes;//描述

                        // Web-page shares always use the app icon scaled to a fixed 120 by 120,
                        // whatever its aspect ratio.
                        Bitmap thumb = BitmapFactory.decodeResource(AppActivity.appActivity.getResources(), R.drawable.icon);
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
                        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);//设置缩略图

                        //编辑请求并发送
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = createTransactionId("webpage");
                        req.message = msg;
                        req.scene = scene;                //设置请求场景（好友列表 or 朋友圈

                        AppActivity.appActivity.api.sendReq(req);
                    }
                    else{
                        //创建网页URL对象
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = tempUrl;
                        //创建WXMediaMessage对象，并把web对象传递到这个对象中
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = tempTitle;                    //设置多媒体数据的标题
                        msg.description = tempDes;//描述

                        Bitmap thumb = BitmapFactory.decodeResource(AppActivity.appActivity.getResources(), R.drawable.icon);
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
                        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);//设置缩略图

                        //编辑请求并发送
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = createTransactionId("webpage");
                        req.message = msg;
                        req.scene = scene;                //设置请求场景（好友列表 or 朋友圈

                        AppActivity.appActivity.api.sendReq(req);
                    }
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * Posts the result string to the GL thread, where it is spliced unquoted into a
     * cc.jsEngineCallback(...) call, so res must already be a valid script expression such as a
     * JSON object literal.
     */
    static public void onShareCallback(final String res) {
        Log.e("shareToWeiXinCallBack","shareToWeiXinCallBack method called begin = " + res);
        AppActivity.appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.e("shareToWeiXinCallBack", "shareToWeiXinCallBack method called start = " + res);
                Cocos2dxJavascriptJavaBridge.evalString("cc.jsEngineCallback(" + res + ")");
                Log.e("shareToWeiXinCallBack","shareToWeiXinCallBack method called end");
            }
        });
    }

    private static String createTransactionId (String pre) {
        // A null prefix yields the bare millisecond count.
        return (pre == null) ? String.valueOf(System.currentTimeMillis()) : pre + System.currentTimeMillis();
    }

    /**
     * timeStamp and sign come from the caller, while appid, mch_id, prepay_id and nonce_str are
     * read from the JSON; any missing key skips the whole request after printing the stack trace.
     */
    public static void payWeiXin(final String timeStamp, final String sign, final String json) {
        AppActivity.appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject(json);

                    String appId = data.getString("appid");
                    String partnerId = data.getString("mch_id");
                    String prepayId = data.getString("prepay_id");
                    String nonceStr = data.getString("nonce_str");

                    PayReq req = new PayReq();
                    req.appId = appId;
                    req.partnerId = partnerId;
                    req.prepayId = prepayId;
                    req.nonceStr = nonceStr;
                    req.timeStamp = timeStamp;
                    // Constant package value sent with every payment request.
                    req.packageValue = "Sign=WXPay";
                    req.sign = sign;
                    req.transaction = "pay";
                    AppActivity.appActivity.api.sendReq(req);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    native public static void receviedSecretNotice(String code);
}
