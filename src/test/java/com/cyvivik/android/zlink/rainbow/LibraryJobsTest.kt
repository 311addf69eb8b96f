/*
 * Robolectric tests that reach three libraries through their public calls: the mid store round
 * trip across sources, the emoji EditText delegate's wrappers, and the TopologicalSorter's
 * depth-first order and cycle check.
 */
package com.cyvivik.android.zlink.rainbow

import android.Manifest
import android.preference.PreferenceManager
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.collection.ArrayMap
import app.device.DeviceIds
import app.emoji.core.EmojiKeyListener
import app.emoji.core.WrappedInputConnection
import app.emoji.widget.EmojiEditTextDelegate
import app.graph.TopologicalSorter
import mid.store.MidStore
import mid.store.PrefsMidStore
import mid.util.MidUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.ShadowProviderQuery

/** The device-id store (mid), app/emoji and app/graph, reached through their public calls. */
@RunWith(RobolectricTestRunner::class)
class LibraryJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    @Config(shadows = [ShadowProviderQuery::class])
    fun deviceIdWrittenThroughMidStoreIsReadBackFromAnotherSource() {
        // Needed before the store can write the mid into system settings, one of its sources.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS)
        // A 40-character mid.
        val ids = DeviceIds().apply { mid = "0123456789".repeat(4) }
        // Writes the mid to every source the store keeps.
        MidStore(app).updateSourceMap(ids)
        // The prefs copy is lost: the id comes back from system settings and is copied to prefs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        val store = MidStore(app)
        store.loadMid()
        assertEquals(ids.mid, store.midEntity.mid)
        // Reads a PrefsMidStore entry at the given level, decodes it with MidUtils.decodeValue and
        // parses the JSON to get the mid.
        fun prefsMid(level: Int) = DeviceIds.fromJson(MidUtils.decodeValue(PrefsMidStore(app, level).mid)).mid
        // Level 3 was refilled by loadMid after the clear.
        assertEquals(ids.mid, prefsMid(3))
        // The alternate update writes level 1000001, which is checked next.
        store.updateSourceMapAlt(ids)
        assertEquals(ids.mid, prefsMid(1000001))
    }

    @Test
    fun emojiDelegateWrapsKeyListenerAndInputConnection() {
        val edit = EditText(app)
        val delegate = EmojiEditTextDelegate(edit)
        // wrapKeyListener must return an EmojiKeyListener, and onCreateInputConnection a
        // WrappedInputConnection around the base connection.
        assertTrue(delegate.wrapKeyListener(edit.keyListener) is EmojiKeyListener)
        assertTrue(delegate.onCreateInputConnection(BaseInputConnection(edit, true), EditorInfo()) is WrappedInputConnection)
    }

    @Test
    fun sortPutsDependenciesFirstAndRefusesACycle() {
        val sorter = TopologicalSorter(1)
        @Suppress("UNCHECKED_CAST")
        val edges = sorter.edges as ArrayMap<Any, ArrayList<Any>>
        // app depends on net and log, and net depends on log.
        edges["app"] = arrayListOf("net", "log")
        edges["net"] = arrayListOf("log")
        val order = ArrayList<Any>()
        // visit appends each node after its dependencies, so the order is log, then net, then app.
        sorter.visit("app", order, HashSet<Any>())
        assertEquals(listOf("log", "net", "app"), order)
        // log now depending on app closes the cycle app to log to app.
        edges["log"] = arrayListOf("app")
        // visit throws a RuntimeException rather than recursing forever.
        val e = assertThrows(RuntimeException::class.java) { sorter.visit("app", ArrayList<Any>(), HashSet<Any>()) }
        assertEquals("This graph contains cyclic dependencies", e.message)
    }
}
