/*
 * Static helpers shared by the identifier code: string decoding, a lazily built shared Logger, a
 * permission check and validity tests on identifier strings.
 */
package mid.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import app.device.DeviceIds;

/**
 * 工具方法
 */
public final class MidUtils {

    //<editor-fold defaultstate="collapsed" desc="格式转换">
    public static String buildProviderUri(String pkg) {
        // Appends a fixed suffix to a package name to form a content provider URI.
        return "content://" + pkg + ".TENCENT.MID.V3";
    }

    public static String decodeValue(String oldValue) {
        if (oldValue == null) {
            return null;
        }

        try {
            // Undoes a Base64 layer wrapped around Rc4 with the default key; Rc4 is symmetric, so
            // the same call that encodes also decodes.
            byte[] dec = Rc4.crypt(Base64.decode(oldValue.getBytes("UTF-8"), Base64.DEFAULT), Rc4.defaultKey);

            return new String(dec, "UTF-8").trim()
                .replace("\t", "").replace("\n", "").replace("\r", "");
        } catch (Throwable error) {
            Log.e("MID", "decode error", error);

            // Any decode failure returns the input unchanged, so callers get either decoded text
            // or the original string and cannot tell which.
            return oldValue;
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Logger">
    public static Logger logger = null;

    public static synchronized Logger getLogger() {
        if (MidUtils.logger == null) {
            MidUtils.logger = new Logger();
        }

        return logger;
    }

    //</editor-fold>

    public static boolean hasPermission(Context context, String name) {
        try {
            // Any thrown error is logged and treated as not granted.
            if (context.getPackageManager().checkPermission(name, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Throwable error) {
            Log.e("MID", "checkPermission error", error);
        }

        return false;
    }

    public static boolean isValidMid(String mid) {
        // Length is counted after trimming, so a 39-character value padded with spaces still
        // fails.
        return (mid != null) && mid.trim().length() >= 40;
    }

    public static boolean hasValidMid(DeviceIds ids) {
        if (ids == null) {
            return false;
        }

        return MidUtils.isValidMid(ids.mid);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}
