/*
 * Shows the settings screen. onCreate colours the status and navigation bars, binds
 * activity_setting and gives each of five rows its own SettingClickListener. The about and help
 * fragments are made once with the activity. onBackPressed asks these same two objects whether
 * they are showing, so a back press closes an open fragment before it leaves the screen.
 */
package com.cyvivik.android.zlink.rainbow.features.view

import android.graphics.Color
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import app.base.BaseActivity
import com.cyvivik.zplus.R
import app.pages.binding.SettingPageBinding
import app.fragments.AboutFragment
import app.fragments.HelpFragment
import app.fragments.SettingClickListener
import com.gyf.immersionbar.ImmersionBar

class SettingActivity : BaseActivity() {
    /**
     * These fields are created eagerly and never replaced, so the back-press checks always look at
     * these same fragment instances.
     */
    val aboutFragment = AboutFragment()
    val helpFragment = HelpFragment()
    lateinit var binding: SettingPageBinding

    override fun onBackPressed() {
        // Help is checked before about, so when both are showing one back press hides only help. A
        // second press is needed to hide about.
        if (helpFragment.isFragmentShowing()) {
            helpFragment.hideFragment()
        } else if (aboutFragment.isFragmentShowing()) {
            aboutFragment.hideFragment()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The bar colours are set up before setContentView, and init() applies them.
        ImmersionBar.with(this).apply {
            navigationBarDarkIcon(true)
            statusBarColorInt(Color.parseColor("#1A1A24"))
            navigationBarColorInt(Color.parseColor("#343449"))
            init()
        }
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting)

        // The rows use the same listener type and differ only in the code passed with the
        // activity: back view 0, update check 1, about 2, connect help 3 and projection mode 4.
        binding.settingBackView.setOnClickListener(
            SettingClickListener(
                this@SettingActivity,
                0
            )
        )
        binding.checkUpdateLayout.setOnClickListener(
            SettingClickListener(
                this@SettingActivity,
                1
            )
        )
        binding.settingAboutLayout.setOnClickListener(
            SettingClickListener(
                this@SettingActivity,
                2
            )
        )
        binding.connectHelpLayout.setOnClickListener(
            SettingClickListener(
                this@SettingActivity,
                3
            )
        )
        binding.projectionModeLayout.setOnClickListener(
            SettingClickListener(
                this@SettingActivity,
                4
            )
        )
    }
}
