package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Every callback is a no-op; started and stopped are open for subclasses, so registering this
 * alone observes nothing.
 */
open class ActivityLifecycleObserver : Application.ActivityLifecycleCallbacks {
    final override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    final override fun onActivityResumed(activity: Activity) {}

    final override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    final override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    final override fun onActivityDestroyed(activity: Activity) {}
}
