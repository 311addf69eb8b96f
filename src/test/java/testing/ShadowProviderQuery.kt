/*
 * Answers queryContentProviders from the installed packages: it lists every provider of every
 * package and ignores the process name, uid and flags.
 */
package testing

import android.app.ApplicationPackageManager
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager

/** Robolectric answers queryContentProviders with null; Android lists the installed packages' providers. */
@Implements(value = ApplicationPackageManager::class, isInAndroidSdk = false)
class ShadowProviderQuery : ShadowApplicationPackageManager() {
    @Implementation
    override fun queryContentProviders(processName: String?, uid: Int, flags: Int): List<ProviderInfo> =
        RuntimeEnvironment.getApplication().packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)
            .flatMap { it.providers?.toList() ?: emptyList() }
}
