/*
 * Adapts a ShowWifiPopAction into a (View) -> Unit click callback that runs it on every click.
 */
package view.click

import android.view.View
import app.connection.ShowWifiPopAction

/**
 * Lets the Wi-Fi pop action serve as a click listener; ignores the view.
 */
class ShowWifiPopClick(private val target: ShowWifiPopAction) : (View) -> Unit {

    override fun invoke(view: View) {
        target.invoke()
    }
}
