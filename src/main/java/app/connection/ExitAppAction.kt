/*
 * Click action that moves the main activity's whole task to the background rather than finishing
 * it.
 */
package app.connection

import android.view.View
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity

class ExitAppAction(private val activity: MainActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // 返回桌面
        activity.moveTaskToBack(true)
    }
}
