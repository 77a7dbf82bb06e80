package app.kit.wifi

/**
 * Outcome of a Wi-Fi deploy, reported back to the caller.
 */
interface DeployCallback {
    /**
     * 部署成功时接收被部署设备mac地址的回调
     * @param result 部署结果，包含mac地址
     */
    fun onResult(result: Map<String, String>)

    /**
     * 部属失败
     * @param errorCode 错误原因
     */
    fun onError(errorCode: Int?)

    /**
     * 隐藏dialog
     */
    fun dismissDialog()
}
