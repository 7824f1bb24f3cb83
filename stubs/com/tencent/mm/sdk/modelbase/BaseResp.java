// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: an answer from WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /**
     * The SDK's BaseResp also has errStr.
     */
    public int errCode;
}
