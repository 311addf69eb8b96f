/*
 * Decides once whether this app may write system settings: it checks the manifest permission, then
 * calls Settings.System.canWrite through reflection. The store code creates one shared instance
 * and reads its public fields.
 */
package mid.util;

import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * 检查写入Settings的功能是否可用
 */
public final class WriteSettingsChecker {

    public WriteSettingsChecker(Context context) {
        appContext = context.getApplicationContext();

        try {
            canWrite = MidUtils.hasPermission(appContext, "android.permission.WRITE_SETTINGS");
            if (canWrite) {
                Class cl = Settings.System.class;
                Method canWriteMethod = cl.getDeclaredMethod("canWrite", new Class[]{Context.class});

                canWriteMethod.setAccessible(true);

                canWrite = (Boolean) canWriteMethod.invoke(null, new Object[]{appContext});
            }
        } catch (Throwable t) {
            // If the reflective call fails after the permission check, canWrite keeps the true
            // value from that check.
            if (errorCount++ < 10) {
                t.printStackTrace();
            }
        }
    }

    public boolean canWrite = false;

    public Context appContext = null;

    /**
     * The store's read and write paths share this counter, so at most ten stack traces are printed
     * in total.
     */
    public int errorCount = 0;

    public static volatile WriteSettingsChecker instance;

}
