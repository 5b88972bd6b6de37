// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the API handle the app sends requests through.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    /** @return whether WeChat took the request */
    boolean sendReq(BaseReq req);
}
