/*
 * When the microphone permission pop is dismissed, this listener calls the activity's
 * resetAllState first and then calls dismiss again on that same pop.
 */
package app.connection

import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.popupWindow.MicPermissionRequestPop

import razerdp.basepopup.BasePopupWindow

class MicPermissionDismissListener(
    @JvmField val activity: MainActivity,
    @JvmField val pop: MicPermissionRequestPop
) : BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        this.activity.resetAllState()
        this.pop.dismiss()
    }
}
