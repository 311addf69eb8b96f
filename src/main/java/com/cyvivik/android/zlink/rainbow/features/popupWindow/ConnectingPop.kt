/*
 * A popup shown while a phone is connecting. Its layout is set at construction, and onViewCreated
 * then finds the cancel button and wait-tip view and loads three strings, all as public fields for
 * other code to use. Each time it shows, it adds a bottom margin the height of the navigation bar.
 */
package com.cyvivik.android.zlink.rainbow.features.popupWindow

import com.gyf.immersionbar.ImmersionBar
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.cyvivik.zplus.R
import razerdp.basepopup.BasePopupWindow

class ConnectingPop(context: Context) : BasePopupWindow(context) {

    lateinit var cancelButton: Button
    lateinit var waitTipView: TextView

    /**
     * 手机连接中,等待提示语
     */
    lateinit var tip1: String
    /**
     * These lateinit fields are only filled in onViewCreated, so reading them before then throws.
     */
    lateinit var status: String
    lateinit var tip2: String

    init {
        setContentView(R.layout.dialog_connectting)
    }

    override fun onViewCreated(contentView: View) {
        cancelButton = findViewById<Button>(R.id.dialog_connecting_cancel)
        waitTipView = findViewById(R.id.wait_tip)

        status = context.getString(R.string.connecting_status)
        tip1 = context.getString(R.string.connecting_tip1)
        tip2 = context.getString(R.string.connecting_tip2)
    }

    override fun onShowing() {
        // 底部提示条占用的空间
        var params = contentView.getLayoutParams() as FrameLayout.LayoutParams
        params.setMargins(0, 0, 0, ImmersionBar.getNavigationBarHeight(context))
        contentView.setLayoutParams(params)
    }
}
