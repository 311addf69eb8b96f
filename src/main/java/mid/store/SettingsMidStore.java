/*
 * Stores and reads an identifier string in Android's system settings, under the key returned by
 * getPrefsKey. Both the write and the read path lazily create one shared WriteSettingsChecker,
 * using double-checked locking on its class. They then reach the content resolver through that
 * checker's application context. A write happens only when the checker's canWrite flag is set,
 * while a read is always tried. Failures in either path are swallowed, and the checker's shared
 * errorCount limits stack-trace printing to the first ten.
 */
package mid.store;

import android.content.Context;
import android.provider.Settings;

import mid.util.Logger;
import mid.util.MidUtils;
import mid.util.WriteSettingsChecker;

/**
 * 写入system settings的实现
 */
public final class SettingsMidStore extends MidSource {

    /**
     * Shared Logger from MidUtils, fetched once when this class is initialized.
     */
    public static final Logger classLogger = MidUtils.getLogger();

    public SettingsMidStore(Context context, int sourceId) {
        super(context, sourceId);
    }

    @Override
    public final int getStorageType() {
        return 1;
    }

    @Override
    public final boolean hasWritePermission() {
        // Checks only the manifest permission, not the Settings.System.canWrite result that
        // writeMid depends on through the checker.
        return MidUtils.hasPermission(context, "android.permission.WRITE_SETTINGS");
    }

    @Override
    public final void writeMid(String midStr) {
        synchronized (this) {
            classLogger.info("write mid to Settings.System");

            if (WriteSettingsChecker.instance == null) {
                synchronized (WriteSettingsChecker.class) {
                    if (WriteSettingsChecker.instance == null) {
                        WriteSettingsChecker.instance = new WriteSettingsChecker(context);
                    }
                }
            }
            WriteSettingsChecker settingsChecker = WriteSettingsChecker.instance;
            String key = getPrefsKey();
            // When canWrite is false the method returns silently, so a caller cannot tell a
            // skipped write from a successful one.
            if (settingsChecker.canWrite) {
                try {
                    Settings.System.putString(settingsChecker.appContext.getContentResolver(), key, midStr);
                } catch (Throwable t) {
                    if (settingsChecker.errorCount++ < 10) {
                        t.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public final String getMid() {
        synchronized (this) {
            classLogger.info("read mid from Settings.System");

            if (WriteSettingsChecker.instance == null) {
                synchronized (WriteSettingsChecker.class) {
                    if (WriteSettingsChecker.instance == null) {
                        WriteSettingsChecker.instance = new WriteSettingsChecker(context);
                    }
                }
            }
            WriteSettingsChecker settingsChecker = WriteSettingsChecker.instance;
            String key = getPrefsKey();
            String value;
            // Reading is not gated by canWrite; a missing key or any thrown error yields null.
            try {
                value = Settings.System.getString(settingsChecker.appContext.getContentResolver(), key);
            } catch (Throwable t) {
                if (settingsChecker.errorCount++ < 10) {
                    t.printStackTrace();
                }
                value = null;
            }
            return value;
        }
    }
}
