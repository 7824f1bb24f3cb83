// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: a shared image. The
// stand-in sends nothing to WeChat, so it keeps none of the image.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    /**
     * The SDK's constructor keeps the bitmap's bytes.
     */
    public WXImageObject(Bitmap bitmap) {
    }
}
