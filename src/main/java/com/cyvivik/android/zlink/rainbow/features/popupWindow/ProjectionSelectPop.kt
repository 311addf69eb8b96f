/*
 * Shows a popup for choosing the projection mode and keeps the choice in the default MMKV store
 * under the key ProjectionMode. After the layout is inflated, onViewCreated binds the rows and
 * their icons and builds modeMap from mode numbers to views. It then attaches a click listener to
 * each row and the confirm button and highlights the stored mode. setProjectionMode moves the
 * highlight and saves the new value.
 */
package com.cyvivik.android.zlink.rainbow.features.popupWindow

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.tencent.mmkv.MMKV
import com.cyvivik.android.zlink.rainbow.features.view.SettingActivity
import com.cyvivik.zplus.R
import com.cyvivik.android.zlink.rainbow.features.popupWindow.ProjectionModeClickListener
import razerdp.basepopup.BasePopupWindow

class ProjectionSelectPop(activity: SettingActivity) : BasePopupWindow(activity) {
    companion object {
        /**
         * Mode 0, which modeMap ties to the AUTO row, is used whenever no ProjectionMode value has
         * been stored.
         */
        const val defaultMode = 0
    }

    lateinit var btnConform: AppCompatButton

    lateinit var llAUTO: LinearLayout
    lateinit var llFHD: LinearLayout
    lateinit var llHD: LinearLayout
    lateinit var llSD: LinearLayout

    lateinit var ivAUTO: AppCompatImageView
    lateinit var ivFHD: AppCompatImageView
    lateinit var ivHD: AppCompatImageView
    lateinit var ivSD: AppCompatImageView

    /**
     * Keys are the stored mode numbers; first is the row whose background marks the selection, and
     * second is its icon, which this class never reads again.
     */
    lateinit var modeMap: Map<Int, Pair<View, View>>

    init {
        setContentView(R.layout.dialog_projection_select)
    }

    /**
     * Re-reads the store after writing, so the highlight follows the saved value. For example,
     * with 2 stored and mode 3 passed in, llHD is cleared, 3 is stored and llFHD is highlighted. A
     * mode with no map entry is still stored but highlights nothing. This needs onViewCreated to
     * have run first, because modeMap is lateinit.
     */
    fun setProjectionMode(mode: Int) {
        //移除原选中的背景
        modeMap[MMKV.defaultMMKV().getInt("ProjectionMode", defaultMode)]?.first?.setBackgroundResource(0)
        MMKV.defaultMMKV().putInt("ProjectionMode", mode)
        //添加新选中的背景
        modeMap[MMKV.defaultMMKV().getInt("ProjectionMode", defaultMode)]?.first?.setBackgroundResource(R.mipmap.ic_selected)
    }

    override fun onViewCreated(contentView: View) {
        btnConform = findViewById(R.id.btn_conform)
        llAUTO = findViewById(R.id.ll_AUTO)
        llFHD = findViewById(R.id.ll_FHD)
        llHD = findViewById(R.id.ll_HD)
        llSD = findViewById(R.id.ll_SD)
        ivAUTO = findViewById(R.id.iv_AUTO)
        ivFHD = findViewById(R.id.iv_FHD)
        ivHD = findViewById(R.id.iv_HD)
        ivSD = findViewById(R.id.iv_SD)

        modeMap = mapOf(
            0 to Pair(llAUTO, ivAUTO),
            1 to Pair(llSD, ivSD),
            2 to Pair(llHD, ivHD),
            3 to Pair(llFHD, ivFHD),
        )

        llAUTO.setOnClickListener(ProjectionModeClickListener(this, 0))
        llFHD.setOnClickListener(ProjectionModeClickListener(this, 3))
        llHD.setOnClickListener(ProjectionModeClickListener(this, 2))
        llSD.setOnClickListener(ProjectionModeClickListener(this, 1))
        btnConform.setOnClickListener(ProjectionModeClickListener(this, 4))

        // Runs last so modeMap exists; passing the stored value back clears and then re-sets the
        // same row, which gives the initial highlight.
        setProjectionMode(MMKV.defaultMMKV().getInt("ProjectionMode", defaultMode))
    }
}
