/*
 * Base fragment that can hide itself through the activity's fragment manager, report whether it is
 * attached and visible, and consume every touch it receives as a touch listener.
 */
package app.base

import android.view.MotionEvent
import android.view.View

import androidx.fragment.app.Fragment

import app.logging.AppLog

abstract class BaseFragment : Fragment(), View.OnTouchListener {
    /**
     * Does nothing when not attached; otherwise it logs the parent back stack count and hides this
     * fragment, committing even after state is saved, so the hide may not survive a restore.
     */
    fun hideFragment() {
        if (!isAdded) return
        val stackEntryCount = parentFragmentManager.backStackEntryCount
        AppLog.log(stackEntryCount.toString())
        val supportFragmentManager = requireActivity().supportFragmentManager
        supportFragmentManager.beginTransaction().hide(this).commitAllowingStateLoss()
    }

    /**
     * A fragment that is still added but hidden gives false.
     */
    fun isFragmentShowing() = isAdded && !isHidden

    // Consumes every touch so it does not reach the views below.
    final override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return true
    }
}
