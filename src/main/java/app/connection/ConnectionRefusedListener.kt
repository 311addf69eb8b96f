package app.connection

import app.logging.AppLog

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.dispatch.MessageWrapper
import app.dispatch.MessageHub
import com.cyvivik.android.zlink.rainbow.features.main.MainActivity
import app.message.ToastUtils
import kotlinx.coroutines.launch

class ConnectionRefusedListener(private val activity: MainActivity) : StatusCallback {
    override fun onStopped() {
        AppLog.log("onConnectionRefused")
        val wifiTask = activity.wifiTask
        // Drop any pending wifiTask before the reset so a retry is never queued twice.
        activity.mainHandler.removeCallbacks(wifiTask)
        activity.resetAllState()
        if (activity.audioEnabled) {
            // With searchRetries below 2, the listener retries after one second. Otherwise the user
            // is told and the connecting popup is closed.
            if (activity.searchRetries < 2) {
                activity.mainHandler.postDelayed(wifiTask, 1000)
            } else {
                activity.lifecycleScope.launch {
                    ToastUtils.showToastFromAnyThread(Toast.LENGTH_SHORT, activity, "服务连接失败，请重新连接")
                    activity.mConnectingPop.dismiss()
                }
            }
        }
    }


    override fun onHostFound(host: String) {
        // host is ignored, and message 2311 is always sent with an empty payload.
        MessageHub.enqueueOut(MessageWrapper(2311, ByteArray(0)))
    }

}
