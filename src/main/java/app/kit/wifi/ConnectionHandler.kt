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
     * Called once the phone has joined the kit's access point; ssid is that network.
     */
    fun onConnected(ssid: String = "")



}
