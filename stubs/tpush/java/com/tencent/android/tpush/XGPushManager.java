/*
 * Stand-in for Tencent's push SDK (TPNS): see XGPushConfig. registerPush gives the device a token once and keeps it.
 */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public final class XGPushManager {
    private XGPushManager() {
    }

    /**
     * Done at once, whereas the real SDK registers asynchronously.
     */
    public static void registerPush(Context context) {
        if (XGPushConfig.getToken(context).isEmpty()) {
            XGPushConfig.prefs(context).edit()
                    .putString("token", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }
}
