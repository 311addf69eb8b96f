package app.base

import androidx.appcompat.app.AppCompatActivity

import android.os.Build

abstract class BaseActivity : AppCompatActivity() {
    override fun onBackPressed() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
            super.onBackPressed()
            return
        }

        // On Android 10 the back stack is popped here and a task root is moved to the back instead of finished.
        if (!supportFragmentManager.isStateSaved) {
            // A handled back navigation ends here; the activity is neither finished nor moved
            // back.
            if (supportFragmentManager.popBackStackImmediate()) return
        }
        if (!isTaskRoot) {
            finishAfterTransition()
        } else {
            moveTaskToBack(true)
        }
    }
}
