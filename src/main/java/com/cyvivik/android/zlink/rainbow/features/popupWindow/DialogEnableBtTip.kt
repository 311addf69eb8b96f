/*
 * A popup asking the user to turn on Bluetooth. Cancel only dismisses it, while the enable button
 * opens the system Bluetooth settings screen and then dismisses.
 */
package com.cyvivik.android.zlink.rainbow.features.popupWindow

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import app.click.setClickAction
import com.cyvivik.zplus.R
import razerdp.basepopup.BasePopupWindow

class DialogEnableBtTip(context: Context) : BasePopupWindow(context) {

    init {
        setContentView(R.layout.dialog_connect_bt)
    }

    override fun onViewCreated(contentView: View) {
        contentView.findViewById<Button>(R.id.usb_connect_cancel_btn).setClickAction {
            dismiss()
        }
        contentView.findViewById<Button>(R.id.btn_enable_bt).setClickAction {
            context.startActivity(Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS))
            // The popup is dismissed after the settings screen starts, so it is gone when the user
            // returns.
            dismiss()
        }
    }
}
