// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: a shared webpage.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    /**
     * The SDK also has a constructor taking the url.
     */
    public String webpageUrl;
}
