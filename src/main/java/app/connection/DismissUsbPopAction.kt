/*
 * Closes the given UsbConnectPop when invoked as a no-argument callback.
 */
package app.connection

import com.cyvivik.android.zlink.rainbow.features.popupWindow.UsbConnectPop

class DismissUsbPopAction(@JvmField val pop: UsbConnectPop) : () -> Unit {
    override fun invoke() {
        pop.dismiss()
    }
}
