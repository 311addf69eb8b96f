/*
 * Runs a splash screen that waits for a stored privacy agreement, then for a permission check,
 * before posting a delayed SplashStarter. onResume reads the "AgreePrivacy" flag from the default
 * MMKV store. If the flag is set, it hides the privacy overlay; otherwise it shows a bundled HTML
 * policy chosen by locale. The cancel and agree buttons get PrivacyClickListener instances built
 * with codes 0 and 1. Every delayed start goes through splashHandler, whose queue onDestroy
 * clears.
 */
package com.cyvivik.android.zlink.rainbow.features.view

import app.base.BaseActivity
import app.permissions.PermissionUtils
import androidx.core.app.ActivityCompat
import app.fragments.PermissionChecks
import app.fragments.PrivacyClickListener
import tasks.SplashStarter
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import com.tencent.mmkv.MMKV
import com.cyvivik.zplus.R

class SplashActivity : BaseActivity() {
    /**
     * All delayed starts are posted here, so the single removeCallbacksAndMessages(null) in
     * onDestroy drops any SplashStarter still pending.
     */
    val splashHandler = Handler(Looper.getMainLooper())

    val privacyPolicyUrlZh = "file:///android_asset/zPlusPrivacyPolicyZh.html"
    val privacyPolicyUrlEn = "file:///android_asset/zPlusPrivacyPolicyEn.html"

    /**
     * Both views are set in onCreate, which runs before onResume reads privacyLayout.
     */
    lateinit var privacyLayout: ViewGroup
    lateinit var privacyWeb: WebView

    /**
     * Shows the overlay and loads the given asset page into the WebView; nothing in this method
     * hides the overlay again.
     */
    fun showPrivacy(privacyUrl: String) {
        System.out.println("SplashActivity, showPrivacy")
        privacyLayout.visibility = View.VISIBLE
        privacyWeb.loadUrl(privacyUrl)
    }

    fun checkPermissionsAndProceed() {
        // The runtime request happens only on API 31 (S) and above; older versions go straight to
        // the start after 1000 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            System.out.println("SplashActivity, VERSION ${Build.VERSION.SDK_INT}")
            if (PermissionUtils.hasPermissions(this, *PermissionChecks.BLUETOOTH_PERMISSIONS)) {
                System.out.println("SplashActivity, bluetoothConnectPermissionCheck, granted")
                splashHandler.postDelayed(SplashStarter(this, 2), 1000)
            } else {
                // Request code 3; the result comes back to onRequestPermissionsResult, which calls
                // postDelayed with the starter, granted or not.
                ActivityCompat.requestPermissions(this, PermissionChecks.BLUETOOTH_PERMISSIONS, 3)
            }
        } else {
            splashHandler.postDelayed(SplashStarter(this, 2), 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        System.out.println("SplashActivity, onCreate")

        // Sets the splash drawable as the window background, behind the inflated layout.
        window.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_splash, theme))

        setContentView(R.layout.activity_splash)

        privacyLayout = findViewById(R.id.layout_privacy)
        privacyWeb = findViewById(R.id.web_privacy)

        findViewById<TextView>(R.id.privacy_cancel).setOnClickListener(PrivacyClickListener(this, 0))
        findViewById<TextView>(R.id.privacy_agree).setOnClickListener(PrivacyClickListener(this, 1))
    }

    override fun onDestroy() {
        super.onDestroy()
        System.out.println("SplashActivity, onDestroy")
        splashHandler.removeCallbacksAndMessages(null)
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The index check keeps logging from reading past grantResults when it is shorter than
        // permissions, for example empty after an interrupted request.
        for ((index, permission) in permissions.withIndex()) {
            if (index < grantResults.size) {
                System.out.println("SplashActivity, onRequestPermissionsResult, ${permission}, Grant Result: ${grantResults[index]}")
            }
        }
        // Granted or not, the main screen follows: asking again would loop on a lasting denial.
        splashHandler.postDelayed(SplashStarter(this, 2), 1000)
    }

    override fun onResume() {
        super.onResume()
        System.out.println("SplashActivity, onResume")

        // A missing key reads as false, so a first launch shows the policy.
        if (MMKV.defaultMMKV().getBoolean("AgreePrivacy", false)) {
            privacyLayout.visibility = View.GONE
        } else {
            val locale = this@SplashActivity.resources.configuration.locales[0]
            System.out.println("SplashActivity, onResume, language ${locale.language}, region ${locale.country}")
            // Only language zh with region CN gets the Chinese page; zh with region TW, for
            // example, gets the English one.
            if (locale.language == "zh" && locale.country == "CN") {
                showPrivacy(privacyPolicyUrlZh)
            } else {
                showPrivacy(privacyPolicyUrlEn)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        System.out.println("SplashActivity, onStart")

        // This is the same flag as in onResume; without it nothing is checked here, and the screen
        // waits on the privacy buttons.
        if (MMKV.defaultMMKV().getBoolean("AgreePrivacy", false)) {
            PermissionChecks.checkPermissions(this)
        }
    }

    override fun onStop() {
        super.onStop()
        System.out.println("SplashActivity, onStop")
    }
}
