/*
 * Base for places that keep the mid: subclasses supply the storage type, permission check, write
 * and read, and this class derives key names from sourceId and runs the shared update. updateMid
 * mirrors the mid into SharedPreferences only for storage type 4. Then, if the subclass may write,
 * it RC4-encrypts the DeviceIds JSON with Rc4.defaultKey, Base64-encodes it and hands a single
 * line to writeMid.
 */
package mid.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import app.device.DeviceIds;
import app.device.PrefsHolder;
import mid.util.Logger;
import mid.util.MidUtils;
import mid.util.Rc4;

/**
 * 读写MID的基类
 */
public abstract class MidSource {

    public static final Logger logger = MidUtils.getLogger();

    public abstract boolean hasWritePermission();

    public abstract void writeMid(String midStr);

    public abstract String getMid();

    /*
    * 存储方式
    */
    public abstract int getStorageType();

    public MidSource(Context context, int sourceId) {
        this.context = context;
        this.sourceId = sourceId;
    }

    public int sourceId = 0;

    public Context context = null;

    /**
     * Decodes the fixed base with MidUtils.decodeValue and appends sourceId unless it is 0, so
     * sourceId 3 gives the base followed by "3" and each id gets its own key.
     */
    public final String getPrefsKey() {
        String prefsKeyHidden = "4kU71lN96TJUomD1vOU9lgj9Tw==";
        if (sourceId == 0) {
            return MidUtils.decodeValue(prefsKeyHidden);
        }
        else {
            return MidUtils.decodeValue(prefsKeyHidden) + sourceId;
        }
    }

    /**
     * Same rule as getPrefsKey with a different base; FileMidSource uses the result as its file
     * name.
     */
    public final String getStorageKey() {
        String storageKeyHidden = "6X8Y4XdM2Vhvn0KfzcEatGnWaNU=";
        if (sourceId == 0) {
            return MidUtils.decodeValue(storageKeyHidden);
        }
        else {
            return MidUtils.decodeValue(storageKeyHidden) + sourceId;
        }
    }

    //<editor-fold defaultstate="collapsed" desc="存储到持久化存储">
    public final void updateMid(DeviceIds deviceIds) {
        if (deviceIds == null) {
            return;
        }

        //存储到SharedPreference中
        int type = getStorageType();
        if (type == 4) {
            // Creates the shared PrefsHolder once; checking again inside the lock stops two racing
            // threads from both creating one.
            if (PrefsHolder.instance == null) {
                synchronized (PrefsHolder.class) {
                    if (PrefsHolder.instance == null) {
                        PrefsHolder.instance = new PrefsHolder(context);
                    }
                }
            }
            PrefsHolder holder = PrefsHolder.instance;
            String midStr = deviceIds.mid;
            SharedPreferences preferences = holder.prefs;
            // Writes only when the stored string differs; a null mid is put as null, which
            // SharedPreferences treats as removing the key.
            if (midStr == null || !midStr.equals(preferences.getString("__QQ_MID_STR__", null))) {
                preferences.edit().putString("__QQ_MID_STR__", midStr).commit();
            }
        }

        String json = deviceIds.toString();
        if (hasWritePermission()) {
            //加密存储
            String encoded = null;
            if (json != null) {
                try {
                    byte[] enc = Base64.encode(Rc4.crypt(json.getBytes("UTF-8"), Rc4.defaultKey), Base64.DEFAULT);
                    // Base64.DEFAULT wraps long output across lines; removing the breaks keeps the
                    // value on the one line that FileMidSource.getMid reads back.
                    encoded = new String(enc, "UTF-8").trim()
                        .replace("\t", "").replace("\n", "").replace("\r", "");
                } catch (Throwable error) {
                    Log.e("MID", "encode error", error);
                    // On an encoding error the plain JSON is written instead.
                    encoded = json;
                }
            }

            writeMid(encoded);
        }
    }
    //</editor-fold>
}
