/*
 * A popup asking for microphone permission. onViewCreated finds its confirm and cancel buttons as
 * public fields, leaving their click handling to other code. On each show it pins the content to
 * the bottom and lifts it by the navigation bar height.
 */
package com.cyvivik.android.zlink.rainbow.features.popupWindow

import com.gyf.immersionbar.ImmersionBar
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.cyvivik.zplus.R
import razerdp.basepopup.BasePopupWindow

class MicPermissionRequestPop(context: Context) : BasePopupWindow(context) {
    lateinit var confirmButton: Button
    lateinit var cancelButton: Button

    init {
        setContentView(R.layout.dialog_request_permission_mic)
    }

    override fun onViewCreated(contentView: View) {
        confirmButton = findViewById<Button>(R.id.confirm_btn)
        cancelButton = findViewById<Button>(R.id.cancel_btn)
    }

    override fun onShowing() {
        // 底部提示条占用的空间
        var params = contentView.getLayoutParams() as FrameLayout.LayoutParams
        params.setMargins(0, 0, 0, ImmersionBar.getNavigationBarHeight(context));
        // Bottom gravity makes the margin measure from the bottom edge, so the content sits just
        // above the navigation bar.
        params.gravity = Gravity.BOTTOM
        contentView.setLayoutParams(params)
    }
}
