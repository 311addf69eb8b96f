/*
 * Shows a popup, built from the dialog_connect_wifi layout, that guides the user through
 * connecting over Wi-Fi. onViewCreated looks up three buttons into the lateinit fields and fills
 * in the step-two label. onShowing lifts the content above the navigation bar. updateEnableButton
 * restyles the hotspot button for the on or off state, so it may only be called after
 * onViewCreated has filled that field.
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

class WifiConnectPop(activity: MainActivity) : BasePopupWindow(activity) {
    /**
     * Reading any of these before onViewCreated runs throws UninitializedPropertyAccessException.
     */
    lateinit var hotspotConnectEnableBtn: Button
    lateinit var confirmButton: Button
    lateinit var cancelButton: Button

    init {
        setContentView(R.layout.dialog_connect_wifi)
    }

    override fun onViewCreated(contentView: View) {
        hotspotConnectEnableBtn = findViewById(R.id.hotspot_connect_enable_btn)
        confirmButton = findViewById(R.id.connect_confirm)
        cancelButton = findViewById(R.id.connect_cancel)

        findViewById<TextView>(R.id.dialog_wifi_connect_step2_enable_ap)!!.apply {
            text = this@WifiConnectPop.context.getString(R.string.connect_leader_bt_step2_enable_ap)
        }
    }

    // Keeps the popup clear of the navigation bar.
    override fun onShowing() {
        contentView.layoutParams.let {
            // The cast expects FrameLayout params, and any other type throws ClassCastException.
            val layoutParams = it as FrameLayout.LayoutParams
            layoutParams.setMargins(0, 0, 0, ImmersionBar.getNavigationBarHeight(context))
            // The params are assigned back so the new bottom margin is applied to the layout.
            contentView.layoutParams = layoutParams
        }
    }

    fun updateEnableButton(isEnabled: Boolean) {
        hotspotConnectEnableBtn.apply {
            // When true, the button shows soft_ap_enabled on a green background with a white end
            // drawable; when false, it shows wifi_connect_enable_btn on orange with the arrow
            // icon.
            text = this@WifiConnectPop.context.getString(if (isEnabled) R.string.soft_ap_enabled else R.string.wifi_connect_enable_btn)
            background = this@WifiConnectPop.context.getDrawable(
                if (isEnabled)
                    R.drawable.selector_btn_green
                else
                    R.drawable.selector_btn_orange
            )
            // Only the end slot gets a drawable, and the start, top and bottom slots are cleared
            // to null.
            setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                this@WifiConnectPop.context.getDrawable(if (isEnabled) R.color.white else R.drawable.ic_arrow_right),
                null
            )
        }
    }
}
