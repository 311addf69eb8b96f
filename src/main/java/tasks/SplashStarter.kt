/*
 * Runnable that, for kind 2, opens MainActivity from the splash and then finishes it; other kinds
 * do nothing.
 */
package tasks

import android.content.Intent
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import com.cyvivik.android.zlink.rainbow.features.view.SplashActivity

/**
 * Kind 2 leaves the splash for the main screen.
 */
class SplashStarter(private val activity: SplashActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 2) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            // Finishing removes the splash from the back stack, so Back does not return to it.
            activity.finish()
        }
    }
}
