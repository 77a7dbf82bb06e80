/*
 * Reports the outcome of an action, with a message when it fails.
 */
package app.kit.wifi

interface ActionCallback {
    fun onSuccess()
    fun onFailure(msg: String)
}
