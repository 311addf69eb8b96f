/*
 * Installs a lambda on any view by wrapping it in ClickHandler.
 */
package app.click

import android.view.View

fun <T : View> T.setClickAction(action: (view: View) -> Unit) {
    setOnClickListener(ClickHandler(action, 0))
}
