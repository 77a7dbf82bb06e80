/*
 * Stand-in for Tencent's push SDK (TPNS, com.tencent.android.tpush), which is not served by any registry this build
 * can reach. Compiled with the app in its place. It does no networking: registration (XGPushManager.registerPush)
 * gives the device a token kept in the app's SharedPreferences, as the real SDK keeps its own, and getToken reads
 * it back ("" before registration). The vendor switches only record their values.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public final class XGPushConfig {
    static final String PREFS = "tpush_stand_in";

    private XGPushConfig() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The device token given at registration, or "" before it. */
    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }

    public static void setMiPushAppId(Context context, String appId) {
        prefs(context).edit().putString("miPushAppId", appId).apply();
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        prefs(context).edit().putString("miPushAppKey", appKey).apply();
    }

    public static void enableOtherPush(Context context, boolean enable) {
        prefs(context).edit().putBoolean("otherPush", enable).apply();
    }

    /**
     * Only stores the flag, whereas the real SDK turns on its debug logging.
     */
    public static void enableDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean("debug", debug).apply();
    }
}
