/*
 * Drives SettingActivity through its rows: the four labels, the About and Help fragments shown in
 * root_frame and closed by the back view in reverse order, and the projection-mode popup, whose
 * choice MMKV stores under "ProjectionMode". The activity is built in a field initialiser, so each
 * test gets a fresh one. idle runs posted main-looper work after clicks whose effects the asserts
 * then read.
 */
package com.cyvivik.android.zlink.rainbow

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.pages.binding.AboutPageBinding
import app.pages.binding.HelpPageBinding
import com.cyvivik.android.zlink.rainbow.features.view.SettingActivity
import com.cyvivik.zplus.R
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The settings rows, the About and Help pages and the projection-mode pop. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun rowsOpenAboutAndHelpAndBackClosesHelpThenAboutThenTheScreen() {
        val about = settings.aboutFragment
        val help = settings.helpFragment
        val rows = settings.binding.run { listOf(connectHelpLayout, checkUpdateLayout, projectionModeLayout, settingAboutLayout) }
        // Each row must hold exactly one TextView among its direct children; single() throws
        // otherwise.
        val words = rows.map { row -> (0 until row.childCount).map(row::getChildAt).filterIsInstance<TextView>().single().text.toString() }
        assertEquals(listOf(R.string.setting_connect_help, R.string.setting_check_update, R.string.setting_projection_mode, R.string.setting_about).map(settings::getString), words)
        // Check update opens neither fragment.
        settings.binding.checkUpdateLayout.performClick()
        assertFalse(about.isAdded || help.isAdded)
        settings.binding.settingAboutLayout.performClick()
        assertEquals(R.id.root_frame, (about.requireView().parent as View).id)
        // The About title shows the fragment's version string, reached through the binding kept in
        // the view's dataBinding tag.
        assertEquals(about.version, (about.requireView().getTag(R.id.dataBinding) as AboutPageBinding).titleView.text)
        settings.binding.connectHelpLayout.performClick()
        assertTrue(help.isFragmentShowing())
        assertEquals(R.id.help_title_cl, (help.requireView().getTag(R.id.dataBinding) as HelpPageBinding).helpTitleLayout.id)

        // Back closes one layer per press: the first press hides Help and leaves About, the second
        // hides About without finishing, and the third finishes the screen.
        settings.binding.settingBackView.performClick(); idle()
        assertTrue(!help.isFragmentShowing() && about.isFragmentShowing())
        settings.binding.settingBackView.performClick(); idle()
        assertFalse(about.isFragmentShowing() || settings.isFinishing)
        settings.binding.settingBackView.performClick(); idle()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun projectionModeChoiceIsStoredAndHighlighted() {
        fun openPop(): View {
            settings.binding.projectionModeLayout.performClick(); idle()
            return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        }
        var pop = openPop()
        // AUTO is the highlighted row when the popup first opens in this test.
        assertNotNull(pop.findViewById<View>(R.id.ll_AUTO).background)
        // Each click stores its mode at once: SD 1, HD 2, FHD 3, AUTO 0. The run ends on FHD, so
        // the reopened popup can be checked for it.
        for ((row, mode) in listOf(R.id.ll_SD to 1, R.id.ll_HD to 2, R.id.ll_FHD to 3, R.id.ll_AUTO to 0, R.id.ll_FHD to 3)) {
            pop.findViewById<View>(row).performClick()
            assertEquals(mode, MMKV.defaultMMKV().getInt("ProjectionMode", -1))
            assertNotNull(pop.findViewById<View>(row).background)
        }
        // Only the chosen row keeps a background; SD, picked first, has lost it.
        assertNull(pop.findViewById<View>(R.id.ll_SD).background)
        pop.findViewById<View>(R.id.btn_conform).performClick(); idle()
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
        // Reopened, the popup highlights the stored FHD rather than AUTO.
        pop = openPop()
        assertNotNull(pop.findViewById<View>(R.id.ll_FHD).background)
        assertNull(pop.findViewById<View>(R.id.ll_AUTO).background)
    }
}
