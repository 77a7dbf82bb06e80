/*
 * Takes the helper-list query result and stores it in HelperListViewModel.helpers, the same
 * LiveData whose lazy initializer started that query.
 */
package app.helper

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.ContentList
import com.renmevo.medicalkit.data.model.HelperInfo
import com.renmevo.medicalkit.network.bean.Result

class HelperObserver(private val owner: HelperListViewModel) : ResultListener<Result<ContentList<HelperInfo>>> {
    override fun onResult(result: Result<ContentList<HelperInfo>>) {
        owner.helpers.value = result
    }
}
