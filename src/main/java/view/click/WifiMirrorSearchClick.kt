/*
 * Adapts a WifiMirrorSearchTask into a (View) -> Unit click callback that invokes it on every
 * click.
 */
package view.click

import android.view.View
import app.connection.WifiMirrorSearchTask

/**
 * Lets the mirror search task serve as a click listener; ignores the view.
 */
class WifiMirrorSearchClick(private val target: WifiMirrorSearchTask) : (View) -> Unit {

    override fun invoke(view: View) {
        target()
    }
}
