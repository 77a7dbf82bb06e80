/*
 * Callbacks for a text item being chosen or deleted, and for dismissal.
 */
package callback

interface TextActionListener {
    fun onItemSelected(item: String)
    fun onItemDeleted(item: String)
    fun onDismissed()
}
