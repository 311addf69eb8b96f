package app.connection

import com.cyvivik.android.zlink.rainbow.features.main.MainActivity

import razerdp.basepopup.BasePopupWindow

class FlagResetDismissListener(
    @JvmField val activity: MainActivity
) : BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        // audioEnabled is turned off whenever the pop is dismissed.
        this.activity.audioEnabled = false
    }
}
