/*
 * Passes each read-number result to the owner's readNumberResult LiveData by assigning value, so
 * callbacks must come on the main thread.
 */
package app.friend

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.ReadNumber
import com.renmevo.medicalkit.network.bean.Result

class ReadNumberObserver(private val owner: FamilyViewModel) : ResultListener<Result<ReadNumber>> {
    override fun onResult(result: Result<ReadNumber>) {
        owner.readNumberResult.value = result
    }
}
