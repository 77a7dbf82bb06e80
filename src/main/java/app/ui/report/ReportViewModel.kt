package app.ui.report

import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result
import k.q.b0
import k.q.t

/**
 * All three report observers write the same progress field, so whichever request finishes first
 * sets HIDE while others may still be running.
 */
class ReportViewModel : b0() {
    val progress = t<ProgressStatus>()
    val uploadResult: t<Result<String>> = t()
    val saveResult: t<Result<String>> = t()
    val updateResult: t<Result<String>> = t()
}
