package app.progress

import com.renmevo.medicalkit.data.model.ProgressStatus
import com.renmevo.medicalkit.network.bean.Result
import k.q.b0
import k.q.t

class ProgressViewModel : b0(){
    /**
     * Both holders are created on first access; Kotlin lazy is synchronized by default.
     */
    val progressStatus by lazy { t<ProgressStatus>() }
    val addResult by lazy { t<Result<String>>() }

}
