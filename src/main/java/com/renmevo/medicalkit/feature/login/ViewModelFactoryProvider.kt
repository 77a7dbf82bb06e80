package com.renmevo.medicalkit.feature.login

import androidx.activity.ComponentActivity
import k.q.d0

class ViewModelFactoryProvider(
    val activity: ComponentActivity
) : () -> d0.b {
    override fun invoke(): d0.b = activity.defaultViewModelProviderFactory
}
