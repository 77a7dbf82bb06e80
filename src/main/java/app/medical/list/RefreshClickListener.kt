/*
 * Retries by requesting the fragment's next page, which after a failure is the failed one.
 */
package app.medical.list

import android.view.View

class RefreshClickListener(private val medicalListFragment: MedicalListFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        medicalListFragment.listViewModel.requestPage(true)
    }
}
