package app.kit.wifi

interface ConnectionHandler {

    /**
     * 开始连接
     */
    fun start()

    /**
     * 取消连接
     */
    fun cancel()

    /**
     * msg may be omitted; it defaults to an empty string.
     */
    fun onFailure(msg: String = "")



}
