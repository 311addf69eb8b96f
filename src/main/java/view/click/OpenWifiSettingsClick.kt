/*
 * Adapts an OpenWifiSettingsAction into a (View) -> Unit click callback that runs it on every
 * click.
 */
package view.click

import android.view.View
import app.connection.OpenWifiSettingsAction

/**
 * Lets the Wi-Fi settings action serve as a click listener; ignores the view.
 */
class OpenWifiSettingsClick(private val target: OpenWifiSettingsAction) : (View) -> Unit {

    override fun invoke(view: View) {
        target.invoke()
    }
}
