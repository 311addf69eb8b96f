/*
 * Keeps only the newest toast from this object showing. Each new toast cancels the previous one,
 * which is held through a weak reference. Calls made off the main thread are posted to a
 * main-looper handler as a ShowMessageTask.
 */
package app.message

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import java.lang.ref.WeakReference

object ToastUtils {
    var lastToast: WeakReference<Toast>? = null

    val mainHandler: Handler = Handler(Looper.getMainLooper())

    @SuppressLint("InflateParams")
    fun showToast(duration: Int, context: Context, text: String) {
        lastToast?.get()?.cancel()  // cancel the prev toast if exist
        // The application context keeps the toast from holding the caller's activity.
        Toast.makeText(context.applicationContext, text, duration).let {
            lastToast = WeakReference<Toast>(it)
            it.show()
        }
    }

    fun showToastFromAnyThread(duration: Int, activity: MainActivity, text: String) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(duration, activity, text)
        } else {
            mainHandler.post(ShowMessageTask(duration, activity, text))
        }
    }
}
