/*
 * Gives ViewModelLazy the activity's default ViewModel factory, fetched only when it is invoked.
 */
package com.renmevo.medicalkit.feature.login

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(
    val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
