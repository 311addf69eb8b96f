/*
 * Shows a USB connection prompt from dialog_connect_usb. Once the view is created, it binds the
 * confirm and cancel buttons and enables confirm. Each time the popup shows, it lifts the content
 * by the navigation bar height.
 */
package com.cyvivik.android.zlink.rainbow.features.popupWindow

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.zplus.R
import razerdp.basepopup.BasePopupWindow
import com.gyf.immersionbar.ImmersionBar

class UsbConnectPop(activity: MainActivity) : BasePopupWindow(activity) {

    lateinit var usbConnectConfirmBtn: Button
    lateinit var cancelButton: Button

    init {
        setContentView(R.layout.dialog_connect_usb)
    }

    override fun onViewCreated(contentView: View) {
        usbConnectConfirmBtn = findViewById(R.id.usb_connect_confirm_btn)
        cancelButton = findViewById(R.id.usb_connect_cancel_btn)
        val connectNameView = findViewById<TextView>(R.id.dialog_wifi_connect_name)
        usbConnectConfirmBtn.isEnabled = true
    }

    override fun onShowing() {
        // Keep the popup above the navigation bar
        val layoutParams = contentView.layoutParams
        // The cast only succeeds when the content view's parent gives it FrameLayout parameters;
        // any other type throws ClassCastException.
        val params = layoutParams as FrameLayout.LayoutParams
        params.setMargins(0, 0, 0, ImmersionBar.getNavigationBarHeight(context))
        contentView.layoutParams = params
    }
}
