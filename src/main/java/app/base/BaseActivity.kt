package app.base

import activity.ActivityBase

import android.os.Build

abstract class BaseActivity : ActivityBase() {
    override fun onBackPressed() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
            super.onBackPressed()
            return
        }

        // On Android 10 the back stack is popped here and a task root is moved to the back instead of finished.
        if (!backController.isNavigating) {
            // A handled back navigation ends here; the activity is neither finished nor moved
            // back.
            if (backController.tryNavigateBack()) return
        }
        if (!isTaskRoot) {
            finishAfterTransition()
        } else {
            moveTaskToBack(true)
        }
    }
}
