package com.renmevo.medicalkit.feature.login

import androidx.activity.ComponentActivity
import k.q.e0

class ViewModelStoreProvider(
    val activity: ComponentActivity
) : () -> e0 {
    override fun invoke(): e0 = activity.viewModelStore
}
