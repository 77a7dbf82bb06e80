/*
 * Handles WeChat's callback intents in a short-lived screen that always finishes itself: on an
 * unreadable intent, a request, a refused answer, or once sign-in succeeds or fails. The two
 * blocking HTTP calls run on the io scheduler, and only their outcome comes back to the main
 * thread. There a found identity is posted to WxEntryHolder's LiveData, while any thrown error
 * shows a toast instead.
 */
package com.renmevo.medicalkit.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.wechat.WXEntry
import app.wechat.WxEntryHolder
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renmevo.medicalkit.R
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * WeChat starts this activity (by its fixed name `<package>.wxapi.WXEntryActivity`) with its answer to
 * the SendAuth request LoginActivity sends. An accepted answer carries a one-time code; it is traded at
 * WeChat's sign-in server for an access token and then for the user's identity, which goes to
 * LoginActivity through [WxEntryHolder]. Any other answer just closes this screen.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        const val APP_ID = "YOUR_WECHAT_APP_ID"
        const val APP_SECRET = "YOUR_WECHAT_APP_SECRET"

        /** WeChat's sign-in server; the system property `medicalkit.wechat` points it elsewhere. */
        fun server(): String = System.getProperty("medicalkit.wechat") ?: "https://api.weixin.qq.com/"

        /**
         * One OkHttpClient, shared by every instance of this screen and created on first use.
         */
        private val client by lazy { OkHttpClient() }
    }

    private val api by lazy { WXAPIFactory.createWXAPI(this, APP_ID, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent hands the answer to onReq or onResp; an intent it cannot read leaves
        // nothing to wait for.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Kept as the current intent, so later reads of intent see the new answer.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        // Cancelled, denied and non-auth answers close the screen without a message.
        if (resp !is SendAuth.Resp || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish()
            return
        }
        val code = resp.code
        // fetchEntry blocks on the network, so it runs on the io scheduler; an exception from any
        // step reaches the error branch.
        Observable.fromCallable { fetchEntry(code) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ entry ->
                WxEntryHolder.entryLiveData.value = entry
                finish()
            }, {
                ToastUtils.showShort(R.string.wx_login_failed)
                finish()
            })
    }

    /** code -> access token and openid -> the user's unionid, avatar and nickname. */
    private fun fetchEntry(code: String): WXEntry {
        // First exchange: the one-time code for an access token and the openid it belongs to.
        val token = get(
            "sns/oauth2/access_token", "appid" to APP_ID, "secret" to APP_SECRET, "code" to code,
            "grant_type" to "authorization_code"
        )
        // Both fields are required; text throws if either is missing, which fails the sign-in.
        val user = get("sns/userinfo", "access_token" to text(token, "access_token"), "openid" to text(token, "openid"))
        // unionid must be present, while a missing avatar or nickname becomes an empty string.
        return WXEntry(text(user, "unionid"), user.get("headimgurl")?.asString ?: "", user.get("nickname")?.asString ?: "")
    }

    /**
     * Sends a GET to server() + path with each pair added as an encoded query parameter, and
     * returns the parsed object; it throws IOException on a non-2xx status or a nonzero errcode.
     */
    private fun get(path: String, vararg query: Pair<String, String>): JsonObject {
        val url = (server() + path).toHttpUrl().newBuilder().apply {
            query.forEach { addQueryParameter(it.first, it.second) }
        }.build()
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            // A body that is not a JSON object makes Gson throw, and that error also ends in the
            // error branch of onResp.
            val json = JsonParser.parseString(response.body!!.string()).asJsonObject
            // WeChat answers a refused call with HTTP 200 and {errcode, errmsg}
            if (json.has("errcode") && json.get("errcode").asInt != 0) throw IOException(json.get("errmsg")?.asString)
            return json
        }
    }

    /**
     * Reads a string field and treats an absent key and a JSON null alike as a failure.
     */
    private fun text(json: JsonObject, key: String): String =
        json.get(key)?.takeIf { !it.isJsonNull }?.asString ?: throw IOException("no $key")
}
