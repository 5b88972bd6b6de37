// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the share request the app builds. There is no
// WeChat app on this device, so the API handle takes none (sendReq answers false).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        /** A chat with a friend. */
        public static final int WXSceneSession = 0;
        /** The user's moments. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
