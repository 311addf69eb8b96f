/*
 * No-argument callback that closes the connecting pop, sets the binding's locked flag to false and
 * then calls the activity's resetAllState.
 */
package app.connection

import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.popupWindow.ConnectingPop

class HideConnectingPopAction(
    @JvmField val pop: ConnectingPop,
    @JvmField val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        this.pop.dismiss()
        this.activity.binding.locked = false
        this.activity.resetAllState()
    }
}
