/*
 * Adapts a DismissUsbPopAction into a (View) -> Unit click callback that runs it on every click.
 */
package view.click

import android.view.View
import app.connection.DismissUsbPopAction

/**
 * Lets the USB pop dismiss action serve as a click listener; ignores the view.
 */
class DismissUsbPopClick(private val target: DismissUsbPopAction) : (View) -> Unit {

    override fun invoke(view: View) {
        target.invoke()
    }
}
