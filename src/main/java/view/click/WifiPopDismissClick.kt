/*
 * Adapts a WifiPopDismissTask into a (View) -> Unit click callback that invokes it on every click.
 */
package view.click

import android.view.View
import app.connection.WifiPopDismissTask

/**
 * Lets the Wi-Fi pop dismiss task act as a click listener; ignores the view.
 */
class WifiPopDismissClick(private val target: WifiPopDismissTask) : (View) -> Unit {

    override fun invoke(view: View) {
        target()
    }
}
