/*
 * Chooses one PlatformHelper for the whole process when the class loads. It uses the Android
 * subclass if android.os.Build can be loaded, and the base class if it cannot.
 */
package app.platform;

public class PlatformHelper {

    public static final PlatformHelper instance;

    // Uses the Android variant when android.os.Build can be loaded.
    static {
        PlatformHelper helper;
        try {
            Class.forName("android.os.Build");
            helper = new AndroidPlatformHelper();
        } catch (ClassNotFoundException ignored) {
            helper = new PlatformHelper();
        }
        instance = helper;
    }

    public static final class AndroidPlatformHelper extends PlatformHelper {
    }

}
