/*
 * Cancel action for the microphone pop: it resets MainActivity's state and then dismisses the pop,
 * leaving the dismiss listener attached so that it also runs.
 */
package app.connection

import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.popupWindow.MicPermissionRequestPop

class MicPermissionCancelAction(
    @JvmField val activity: MainActivity,
    @JvmField val pop: MicPermissionRequestPop
) : () -> Unit {
    override fun invoke() {
        // State is reset before the pop is acted on, in the same order as on dismiss.
        this.activity.resetAllState()
        this.pop.dismiss()
    }
}
