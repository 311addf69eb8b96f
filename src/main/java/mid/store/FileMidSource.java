/*
 * Stores one mid string in a file under the external storage directory, named by the inherited
 * getStorageKey(), and reads it back. Reads and writes lock on the instance, so calls through the
 * same source do not interleave. MidSource.updateMid checks hasWritePermission before it calls
 * writeMid. Because the storage type is 2, updateMid never takes its SharedPreferences branch for
 * this source.
 */
package mid.store;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import mid.util.MidUtils;

/**
 * Keeps the mid in a file on external storage, named by getStorageKey().
 */
public final class FileMidSource extends MidSource {

    public FileMidSource(Context context, int sourceId) {
        super(context, sourceId);
    }

    @Override
    public final int getStorageType() {
        return 2;
    }

    @Override
    public final boolean hasWritePermission() {
        return MidUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @Override
    public final void writeMid(String midStr) {
        synchronized (this) {
            logger.info("write mid to file");
            File file = new File(Environment.getExternalStorageDirectory(), getStorageKey());
            // FileWriter does not create missing directories, so any missing parents are made
            // first.
            file.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(midStr);
            } catch (Throwable t) {
                logger.error(t);
            }
        }
    }

    @Override
    public final String getMid() {
        synchronized (this) {
            logger.info("read mid from file");
            File file = new File(Environment.getExternalStorageDirectory(), getStorageKey());
            if (!file.exists()) {
                return null;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                // Only the first line is returned, which is why updateMid strips line breaks; an
                // empty file gives null.
                return reader.readLine();
            } catch (Throwable t) {
                logger.error(t);
                return null;
            }
        }
    }
}
