/*
 * Opens a private SharedPreferences file named after the application's package plus a fixed
 * suffix, using the application context rather than the given one.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHolder {

  public SharedPreferences prefs = null;
  public static PrefsHolder instance = null;

  public PrefsHolder(Context context) {
    super();

    final Context app = context.getApplicationContext();
    final String name = app.getPackageName() + ".mid.world.ro";
    prefs = app.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

}
