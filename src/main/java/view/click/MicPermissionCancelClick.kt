/*
 * Adapts a MicPermissionCancelAction into a (View) -> Unit click callback that runs it on every
 * click.
 */
package view.click

import android.view.View
import app.connection.MicPermissionCancelAction

/**
 * Lets the mic permission action serve as a click listener; ignores the view.
 */
class MicPermissionCancelClick(private val target: MicPermissionCancelAction) : (View) -> Unit {

    override fun invoke(view: View) {
        target.invoke()
    }
}
