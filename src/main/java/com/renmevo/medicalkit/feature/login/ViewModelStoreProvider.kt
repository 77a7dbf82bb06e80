/*
 * Gives ViewModelLazy the activity's ViewModelStore, fetched only when it is invoked.
 */
package com.renmevo.medicalkit.feature.login

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
