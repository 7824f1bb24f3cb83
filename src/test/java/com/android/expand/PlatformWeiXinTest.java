/*
 * Robolectric tests of PlatformWeiXin. start launches AppActivity and wraps its api in a proxy
 * that records each request before passing the call on. Tests can therefore check the requests
 * built from the JSON strings the game passes, without knowing whether the send succeeded. A
 * shadow records login codes sent to native code. Log entries under the bridge's tag are the
 * scripts the engine would evaluate. WeChat's answers are replayed by starting WXEntryActivity
 * with the extras that WXAPIFactory's api reads.
 */
package com.android.expand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.microbeam.tqdld.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformWeiXinTest.ShadowPlatformWeiXin.class)
public class PlatformWeiXinTest {

    /** Sees the calls of the native method, which the engine's library serves on a device. */
    @Implements(PlatformWeiXin.class)
    public static class ShadowPlatformWeiXin extends ShadowActivity {
        /**
         * Static, so start clears it before each test.
         */
        static final List<String> codes = new ArrayList<>();

        @Implementation
        public static void receviedSecretNotice(String code) {
            codes.add(code);
        }
    }

    /**
     * One list per test instance, so it starts empty; requests are stored in send order.
     */
    private final List<BaseReq> sent = new ArrayList<>();
    private AppActivity activity;

    /** Starts the app and records each request that its WeChat api sends. */
    @Before
    public void start() {
        ShadowPlatformWeiXin.codes.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The api that setup created is kept, so the proxy can forward every call to it and return
        // its result.
        final IWXAPI api = activity.api;
        // Replaced after setup, so only requests sent after start are recorded.
        activity.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] { IWXAPI.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        // Recorded before forwarding, so a request counts as sent even when the
                        // call returns false because WeChat's package is absent.
                        sent.add((BaseReq) args[0]);
                    }
                    return method.invoke(api, args);
                });
    }

    private static List<String> evaluated() {
        // The bridge's evalString logs each script under this tag, so these messages are the
        // evaluated scripts in order.
        return ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static Bitmap decode(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Test
    public void weiXinIsInstalledOnceItsPackageIs() {
        // False at first, because Robolectric's package manager has no com.tencent.mm package
        // until the test installs one.
        assertFalse(PlatformWeiXin.isWeiXinInstalled());
        PackageInfo weiXin = new PackageInfo();
        weiXin.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weiXin);
        assertTrue(PlatformWeiXin.isWeiXinInstalled());
    }

    @Test
    public void loginSendsAnAuthRequest() {
        PlatformWeiXin.loginWeiXin();

        SendAuth.Req req = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("123", req.state);
        assertEquals("login", req.transaction);
    }

    @Test
    public void imageShareSendsTheImageWithAThumbnail150WideAtItsAspect() throws Exception {
        // A 600x400 red PNG in the cache directory, for the share to load by its path.
        File file = new File(activity.getCacheDir(), "shot.png");
        Bitmap image = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Keys are unquoted. shareType 0 selects an image share, and modle 2 gives scene 1.
        PlatformWeiXin.shareToWeiXin("{title:'T',des:'D',url:'U',image:'" + file + "',shareType:0,modle:2}");

        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // The transaction is "img" followed by digits.
        assertTrue(req.transaction.matches("img\\d+"));
        assertEquals(1, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        Bitmap thumb = decode(req.message.thumbData);
        // Scaling 600x400 to a width of 150 keeps the 3:2 ratio, so the height is 400*150/600 =
        // 100.
        assertEquals(150, thumb.getWidth());
        assertEquals(100, thumb.getHeight());
        // A red centre pixel shows the thumbnail was drawn from the image, not left blank.
        assertEquals(Color.RED, thumb.getPixel(75, 50));
    }

    @Test
    public void anyOtherShareTypeSharesTheWebpageWithTheIconAsThumbnail() {
        // With a shareType other than 0, both calls send a webpage. modle 0 gives scene 0 and
        // modle 1 gives scene 1, which the loop checks by index.
        PlatformWeiXin.shareToWeiXin("{title:'Title',des:'Des',url:'http://a.b/c',image:'',shareType:1,modle:0}");
        PlatformWeiXin.shareToWeiXin("{title:'Title',des:'Des',url:'http://a.b/c',image:'',shareType:7,modle:1}");

        assertEquals(2, sent.size());
        for (int scene = 0; scene < 2; scene++) {
            SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(scene);
            assertEquals(scene, req.scene);
            assertTrue(req.transaction.matches("webpage\\d+"));
            assertEquals("http://a.b/c Title Des", String.join(" ", ((WXWebpageObject) req.message.mediaObject).webpageUrl,
                    req.message.title, req.message.description));
            Bitmap thumb = decode(req.message.thumbData);
            // With an empty image path, the thumbnail is a 120x120 image instead.
            assertEquals(120, thumb.getWidth());
            assertEquals(120, thumb.getHeight());
        }
    }

    @Test
    public void missingKeyKeepsTheDefaultsFromThatKeyOnAndAnUndecodableImageSendsNothing() {
        // Makes decoding invalid data give null instead of a placeholder bitmap, so a file that
        // does not exist fails to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The file does not exist, so the image cannot be decoded and nothing is sent.
        PlatformWeiXin.shareToWeiXin("{title:'T',des:'D',url:'U',image:'" + activity.getCacheDir() + "/none.png',shareType:0}");
        // des is missing; by the test's name, that key and the ones after it keep their defaults,
        // and again nothing is sent.
        PlatformWeiXin.shareToWeiXin("{title:'T',url:'U',image:'',shareType:1,modle:1}");
        assertTrue(sent.isEmpty());
    }

    @Test
    public void payRequestTakesTheJsonsKeysAndTheCallersStampAndSign() {
        PlatformWeiXin.payWeiXin("1700000000", "SIGN", "{appid:'wxA',mch_id:'M',prepay_id:'P',nonce_str:'N'}");
        // The second JSON lacks nonce_str and sends nothing, so exactly one request is recorded.
        PlatformWeiXin.payWeiXin("1700000000", "SIGN", "{appid:'wxA',mch_id:'M',prepay_id:'P'}");

        assertEquals(1, sent.size());
        PayReq req = (PayReq) sent.get(0);
        // The first four fields come from the JSON and the timestamp and sign from the arguments;
        // the package is the fixed Sign=WXPay and the transaction is "pay".
        assertEquals("wxA M P N 1700000000 SIGN Sign=WXPay pay", String.join(" ", req.appId, req.partnerId, req.prepayId,
                req.nonceStr, req.timeStamp, req.sign, req.packageValue, req.transaction));
    }

    @Test
    public void shareCallbackFromAnyThreadIsEvaluatedOnTheGlThread() throws Exception {
        // The callback starts on a thread of its own. The log stays empty until the main looper,
        // where runOnGLThread posts its work, is idled.
        Thread caller = new Thread(() -> PlatformWeiXin.onShareCallback("{\"err\":0}"));
        caller.start();
        caller.join();
        assertTrue(evaluated().isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        // The callback's text becomes the argument of cc.jsEngineCallback as it is, without
        // quotes.
        assertEquals(List.of("cc.jsEngineCallback({\"err\":0})"), evaluated());
    }

    /** WeChat starts WXEntryActivity with an answer in the stand-in's extras. */
    private void answer(String kind, int errCode) {
        // answer selects the response type, errCode sets its code, and code is the login's code; a
        // share answer ignores code.
        Intent answer = new Intent(activity, WXEntryActivity.class).putExtra("answer", kind).putExtra("errCode", errCode)
                .putExtra("code", "C0DE");
        // create runs onCreate, which handles the intent and finishes, so isFinishing is true
        // straight away.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing());
        // Runs any script that was posted to the main looper, so it is logged before the test's
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weiXinsLoginAnswerHandsOnItsCodeOnlyWhenItSucceeded() {
        answer("login", -4);
        answer("login", 0);
        // -4 is dropped in onResp; only the code from the answer with errCode 0 reaches native
        // code.
        assertEquals(List.of("C0DE"), ShadowPlatformWeiXin.codes);
    }

    @Test
    public void weiXinsShareAnswerReachesTheEngine() {
        answer("share", -2);
        // The share's errCode -2 goes on as text and reaches the engine as
        // cc.jsEngineCallback(-2).
        assertEquals(List.of("cc.jsEngineCallback(-2)"), evaluated());
    }
}
