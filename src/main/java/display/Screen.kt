/*
 * Process-wide display state: rotation and full pixel size stay zero until something assigns them,
 * and @JvmField exposes them to Java as static fields.
 */
package display

import android.content.Context
import android.view.WindowManager

/** The phone's screen: its rotation, a Surface.ROTATION_* value, and its full size in pixels. */
object Screen {
    @JvmField var rotation = 0
    @JvmField var width = 0
    @JvmField var height = 0

    fun windowManager(context: Context): WindowManager = context.getSystemService(WindowManager::class.java)
}
