package view.click

import android.view.View
import app.connection.ShowMicPermissionAction

/**
 * Lets the mic permission action serve as a click listener; ignores the view.
 */
class ViewClickEvent(private val target: ShowMicPermissionAction) : (View) -> Unit {

    override fun invoke(view: View) {
        target.invoke()
    }
}
