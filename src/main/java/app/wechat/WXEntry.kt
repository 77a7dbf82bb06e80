/*
 * Immutable value holding the unionId, wechatImg and wechatName strings passed through
 * WxEntryHolder.
 */
package app.wechat

data class WXEntry(
    val unionId: String,
    val wechatImg: String,
    val wechatName: String
)
