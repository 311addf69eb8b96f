/*
 * Launches whatever activity the manifest names as launcher and prints its visible view tree. show
 * walks the decor view depth first and prints each visible view that has an id or text, indenting
 * two spaces per level.
 */
package com.cyvivik.android.zlink.rainbow

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * The start command (README): Robolectric plays the Android host, starting the manifest's
 * application and launcher activity; prints what the first screen shows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<android.app.Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        // Runs posted main-looper work, so the tree printed is the one after setup has settled.
        shadowOf(Looper.getMainLooper()).idle()
        println("Started ${app.javaClass.simpleName}, screen ${activity.javaClass.simpleName}:")
        show(activity.window.decorView, "")
    }

    private fun show(view: View, indent: String) {
        // A hidden view cuts off its whole subtree, visible children included.
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        // The id is printed by its resource entry name, such as #connect_setting.
        val id = if (view.id != View.NO_ID) " #" + view.resources.getResourceEntryName(view.id) else ""
        if (text.isNotEmpty() || id.isNotEmpty()) println("$indent${view.javaClass.simpleName}$id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i), "$indent  ")
    }
}
