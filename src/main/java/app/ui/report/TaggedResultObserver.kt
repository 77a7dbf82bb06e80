/*
 * Shows progress on subscribe, then hides it and posts the reply to updateResult with its data
 * replaced by the value given at construction, as ReportViewModel's rename does with the new name.
 */
package app.ui.report

import app.net.callback.ResultListener
import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result

/**
 * 带附加信息的结果传递观察者。
 * <p>
 * 将响应和附加的本地值合并后传递。
 * </p>
 *
 * @param viewModel 报告 ViewModel
 * @param extraValue 需要传递的附加值
 */
class TaggedResultObserver(
    val viewModel: ReportViewModel,
    val extraValue: String
) : ResultListener<Result<String>> {

    override fun onSubscribe() {
        viewModel.progress.setValue(ProgressStatus.SHOW)
    }

    override fun onResult(result: Result<String>) {
        viewModel.progress.setValue(ProgressStatus.HIDE)
        viewModel.updateResult.setValue(result.copy(data = extraValue))
    }
}
