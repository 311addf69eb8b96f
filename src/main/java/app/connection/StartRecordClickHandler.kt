/*
 * Click callback that starts screen recording on MainActivity; the clicked view is not used.
 */
package app.connection

import android.view.View
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity

class StartRecordClickHandler(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // Any click on the bound view starts screen recording, with no state checks.
        activity.startRecordScreen()
    }
}
