/*
 * Confirm action for the microphone pop: it detaches the pop's dismiss listener, closes the pop,
 * and requests RECORD_AUDIO, whose result reaches the activity with request code 17.
 */
package app.connection

import android.Manifest
import android.view.View
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.popupWindow.MicPermissionRequestPop

/**
 * Asks for the microphone again (request code 17); the pop closes without the reset that its
 * dismiss listener runs on a cancel.
 */
class MicConfirmAction(
    @JvmField val activity: MainActivity,
    @JvmField val pop: MicPermissionRequestPop
) : (View) -> Unit {
    override fun invoke(view: View) {
        // This must come before dismiss(), which would otherwise run the listener.
        pop.setOnDismissListener(null)
        pop.dismiss()
        activity.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 17)
    }
}
