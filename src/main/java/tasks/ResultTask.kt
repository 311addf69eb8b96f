/*
 * Runnable that, for kind 1, posts the activity's result code and data on the default EventBus;
 * other kinds do nothing.
 */
package tasks

import androidx.activity.result.ActivityResult
import app.projection.InitMediaProjectionEvt
import org.greenrobot.eventbus.EventBus

/**
 * Kind 1 hands the screen-capture consent to MirrorService.
 */
class ResultTask(private val result: ActivityResult, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) {
            // !! throws if the result carries no Intent.
            EventBus.getDefault().post(InitMediaProjectionEvt(result.resultCode, result.data!!))
        }
    }
}
