package app.connection

import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import core.AccessoryManager

import razerdp.basepopup.BasePopupWindow

class FlagResetDismissListener(
    @JvmField val activity: MainActivity
) : BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        // audioEnabled is turned off when the pop is dismissed before the link is up (Cancel, or
        // the search gave up); a link that came up keeps it, so mirroring can start.
        if (!this.activity.isConnected && !AccessoryManager.connected)
            this.activity.audioEnabled = false
    }
}
