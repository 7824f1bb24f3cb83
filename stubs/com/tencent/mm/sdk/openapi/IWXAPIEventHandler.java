// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: takes WeChat's answers.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    /**
     * The SDK's handler also has onReq.
     */
    void onResp(BaseResp resp);
}
