/*
 * Adapts a HideConnectingPopAction into a (View) -> Unit click callback that runs it on every
 * click.
 */
package view.click

import android.view.View
import app.connection.HideConnectingPopAction

/**
 * Lets the hide connecting pop action serve as a click listener; ignores the view.
 */
class HideConnectingPopClick(private val target: HideConnectingPopAction) : (View) -> Unit {

    override fun invoke(view: View) {
        target.invoke()
    }
}
