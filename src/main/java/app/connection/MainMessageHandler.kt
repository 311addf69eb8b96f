/*
 * Routes Handler messages to the main activity by their what code: 1 starts screen recording, 2
 * reports an accessory connection change, and 3 only closes popups. Returning false for other
 * codes lets the Handler handle them itself.
 */
package app.connection

import android.os.Handler
import android.os.Message
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity

class MainMessageHandler(
    private val activity: MainActivity
) : Handler.Callback {

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1 -> {
                activity.dismissPopups()
                activity.startRecordScreen()
                return true
            }
            2 -> {
                // obj must be a Boolean here, or the cast throws.
                val isConnect = msg.obj as Boolean
                if (!isConnect) {
                    activity.dismissPopups()
                    activity.resetAllState()
                    MainActivity.closeAccessoryStreams()
                } else {
                    activity.setupAccessory()
                }
                return true
            }
            3 -> {
                activity.dismissPopups()
                return true
            }
            else -> return false
        }
    }
}
