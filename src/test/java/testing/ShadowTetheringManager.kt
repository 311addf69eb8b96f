/*
 * Returns whatever a test puts in the static tethered array, which is empty by default and shared
 * across instances until set again.
 */
package testing

import android.net.TetheringManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The tethering service is not there under Robolectric: tethered interfaces as a test sets them. */
@Implements(value = TetheringManager::class, isInAndroidSdk = false)
class ShadowTetheringManager {
    @Implementation
    fun getTetheredIfaces(): Array<String> = tethered

    companion object {
        @JvmField var tethered: Array<String> = emptyArray()
    }
}
