/*
 * Adapts a ShowConnectingPopAction into a (View) -> Unit click callback that runs it on every
 * click.
 */
package view.click

import android.view.View
import app.connection.ShowConnectingPopAction

/**
 * Lets the connecting pop action serve as a click listener; ignores the view.
 */
class ShowConnectingPopClick(private val target: ShowConnectingPopAction) : (View) -> Unit {

    override fun invoke(view: View) {
        target.invoke()
    }
}
