/*
 * Keeps the mid as a string in the app's default SharedPreferences under the key from getPrefsKey,
 * and reports itself as always writable.
 */
package mid.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefsMidStore extends MidSource {

    public PrefsMidStore(Context context, final int sourceId) {
        super(context, sourceId);
    }

    @Override
    public int getStorageType() {
        return 4;
    }

    @Override
    public boolean hasWritePermission() {
        return true;
    }

    @Override
    public String getMid() {
        final String prefsKey = getPrefsKey();
        // Reads and writes both lock this instance, so on one store object a read cannot
        // interleave with a write's put and commit.
        synchronized (this) {
            logger.debug("read mid from sharedPreferences，key=" + prefsKey);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Returns null when nothing is stored under this key.
            return prefs.getString(prefsKey, null);
        }
    }

    @Override
    public void writeMid(String mid) {
        final String prefsKey = getPrefsKey();
        synchronized (this) {
            logger.debug("write mid to sharedPreferences");
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(prefsKey, mid);
            // commit persists synchronously, before the lock is released.
            editor.commit();
        }
    }
}
