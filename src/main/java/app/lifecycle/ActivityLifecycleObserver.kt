package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Every callback is a final no-op that subclasses cannot override, so registering this alone
 * observes nothing.
 */
open class ActivityLifecycleObserver : Application.ActivityLifecycleCallbacks {
    final override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    final override fun onActivityStarted(activity: Activity) {}

    final override fun onActivityResumed(activity: Activity) {}

    final override fun onActivityPaused(activity: Activity) {}

    final override fun onActivityStopped(activity: Activity) {}

    final override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    final override fun onActivityDestroyed(activity: Activity) {}
}
