/*
 * Stand-in for the WeChat app on the (Robolectric) device. install() makes the package com.tencent.mm known, so the
 * open SDK of the app sends its requests to it. answer() plays what WeChat does with a sign-in request (SendAuth.Req)
 * that the app's SDK started: the user agrees, WeChat's server (WeChatServer) issues a one-time code, and WeChat
 * starts the app's <package>.wxapi.WXEntryActivity with a SendAuth.Resp, through the SDK's own message channel
 * (MMessageActV2, with WeChat's token). The returned Intent is that start, for the test to launch.
 */
package stub.wechat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

public final class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";

    private WeChatApp() {
    }

    public static void install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        Shadows.shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The next request the app sent to WeChat, or null when there is none. */
    public static Intent nextRequest(Context context) {
        ShadowApplication app = Shadows.shadowOf((android.app.Application) context.getApplicationContext());
        for (Intent intent = app.getNextStartedActivity(); intent != null; intent = app.getNextStartedActivity()) {
            if (intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName())) return intent;
        }
        return null;
    }

    /** The user agrees to sign in as the account: WeChat's answer to the request, started at the app. */
    public static Intent answer(Context context, Intent request, WeChatServer server, WeChatServer.Account account) {
        // Any request is answered as agreed, without checking the app's package signature or id,
        // whereas real WeChat refuses apps whose signature doesn't match their registration.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = server.authorize(account);
        resp.state = req.state;
        resp.lang = "zh_CN";
        resp.country = "CN";
        return deliver(context, request.getStringExtra("_mmessage_appPackage"), resp);
    }

    private static Intent deliver(Context context, String appPackage, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = appPackage;
        args.targetClassName = appPackage + ".wxapi.WXEntryActivity";
        args.bundle = bundle;
        if (!MMessageActV2.send(context, args)) throw new IllegalStateException("WeChat could not answer");
        ShadowApplication app = Shadows.shadowOf((android.app.Application) context.getApplicationContext());
        return app.getNextStartedActivity();
    }
}
