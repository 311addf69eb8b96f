/*
 * Click action that opens the settings screen through the activity's result launcher, so the
 * result returns to the main activity.
 */
package app.connection

import android.content.Intent
import android.view.View
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.view.SettingActivity

class OpenSettingsAction(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        activity.activityResultLauncher.launch(Intent(activity, SettingActivity::class.java))
    }
}
