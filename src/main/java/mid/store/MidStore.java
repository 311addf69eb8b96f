/*
 * Resolves and caches a device identifier (a DeviceIds whose mid passes MidUtils.isValidMid) by
 * trying a fixed cascade of sources. It checks this app's current stores first, then older stores,
 * then other apps that expose a MidProvider, then the wider set of current and older stores.
 * Stores are MidSource objects kept in maps keyed 1, 2 and 4. A separate set of the three stores
 * is built for each constructor argument. Any value found in an older store is copied into the
 * current stores. The result is held in midEntity, which loadMid fills and the update methods
 * write back out.
 */
package mid.store;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.util.Log;

import app.device.DeviceIds;
import com.tencent.mid.api.MidProvider;
import mid.util.Logger;
import mid.util.MidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class MidStore {

  /** 内部的多种存储方式，用于进行读,写mid*/
  public HashMap sourceMap = null;

  /** 上下文对象*/
  public Context appContext = null;
  /**
   * Shared instance handed out by getInstance.
   */
  public static MidStore instance;
  public final Logger logger = MidUtils.getLogger();
  /**
   * Built lazily by getDefaultSources and reused on every later call.
   */
  public HashMap defaultSourceMap = null;
  /**
   * Built lazily by getAltSources and reused on every later call.
   */
  public HashMap sourceMapAlt = null;
  /**
   * Cached result of loadMid; each lookup stage there runs only while this lacks a valid mid.
   */
  public DeviceIds midEntity = null;
  /**
   * Lets the prefs backfill at the end of loadMid happen once per instance.
   */
  public boolean firstRead = true;

  /**
   * Key 1 maps to a settings store, key 2 to a file store and key 4 to a prefs store, all created
   * with argument 3.
   */
  public MidStore(Context context) {
    this.appContext = context.getApplicationContext();
    this.sourceMap = new HashMap(3);
    this.sourceMap.put(Integer.valueOf(1), new SettingsMidStore(context, 3));
    this.sourceMap.put(Integer.valueOf(2), new FileMidSource(context, 3));
    this.sourceMap.put(Integer.valueOf(4), new PrefsMidStore(context, 3));
  }

  /**
   * Walks the keys in list order and returns the first entry that decodes to a valid mid. A key is
   * skipped if it has no source, lacks write permission, decodes to null or gives an invalid mid.
   * For example, with [4, 1, 2] and an empty prefs store, the settings store is tried next.
   * Returns null on an empty list or map.
   */
  public static DeviceIds findValidEntity(ArrayList types, Map sources) {
    if ((types.size() == 0) || (sources == null) || (sources.size() == 0)) {
      return null;
    }
    Iterator iterator = types.iterator();
    while (iterator.hasNext()) {
      MidSource source = (MidSource)sources.get((Integer)iterator.next());
      if (source == null) {
        continue;
      }
      String value = null;
      if (source.hasWritePermission()) {
        value = MidUtils.decodeValue(source.getMid());
      }
      if (value == null) {
        continue;
      }
      DeviceIds ids = DeviceIds.fromJson(value);
      if ((ids != null) && (MidUtils.isValidMid(ids.mid))) {
        return ids;
      }
    }
    return null;
  }

  /**
   * Synchronized, so concurrent first calls create only one instance; the context matters only on
   * that first call.
   */
  public static synchronized MidStore getInstance(Context context) {
    if (instance == null) {
      instance = new MidStore(context);
    }
    return instance;
  }

  /**
   * Same three keys as sourceMap, but each store is created with argument 0; this is the "old" set
   * that loadMid reads from.
   */
  public final Map<Integer, MidSource> getDefaultSources() {
    if (this.defaultSourceMap == null) {
      this.defaultSourceMap = new HashMap(3);
      this.defaultSourceMap.put(Integer.valueOf(1), new SettingsMidStore(this.appContext, 0));
      this.defaultSourceMap.put(Integer.valueOf(2), new FileMidSource(this.appContext, 0));
      this.defaultSourceMap.put(Integer.valueOf(4), new PrefsMidStore(this.appContext, 0));
    }
    return this.defaultSourceMap;
  }

  /**
   * Same three keys, with stores created with argument 1000001; only the two write methods below
   * use this set.
   */
  public final Map<Integer, MidSource> getAltSources() {
    if (this.sourceMapAlt == null) {
      this.sourceMapAlt = new HashMap(3);
      this.sourceMapAlt.put(Integer.valueOf(1), new SettingsMidStore(this.appContext, 1000001));
      this.sourceMapAlt.put(Integer.valueOf(2), new FileMidSource(this.appContext, 1000001));
      this.sourceMapAlt.put(Integer.valueOf(4), new PrefsMidStore(this.appContext, 1000001));
    }
    return this.sourceMapAlt;
  }

  /**
   * Each stage is guarded by hasValidMid, so once a stage succeeds the later lookups are skipped;
   * only the firstRead block still runs.
   */
  public final void loadMid() {
    if (!MidUtils.hasValidMid(this.midEntity)) {
      this.logger.info("read the new one");
      ArrayList types = new ArrayList(Arrays.asList(new Integer[] { Integer.valueOf(4) }));
      this.midEntity = findValidEntity(types, this.sourceMap);
    }
    if (!MidUtils.hasValidMid(this.midEntity)) {
      this.logger.info("load from the old one");
      ArrayList types = new ArrayList(Arrays.asList(new Integer[] { Integer.valueOf(4) }));
      // An old mid found here is copied into every current source, so the first stage finds it on
      // the next load.
      DeviceIds oldIds = findValidEntity(types, getDefaultSources());
      if (MidUtils.hasValidMid(oldIds)) {
        this.logger.warn("copy old mid:" + oldIds.mid + " to new version.");
        this.midEntity = oldIds;
        updateSourceMap(oldIds);
      }
    }
    if (!MidUtils.hasValidMid(this.midEntity)) // that mean no mid in your phone
    {
      this.logger.info("query other app");
      // 获取私有数据
      HashMap appPrivateMidMap = new HashMap(4);
      // 获取Provider列表.
      HashMap providerMap = new HashMap();
      Context context = this.appContext;
      // A null process name with uid 0 asks PackageManager for providers across packages, not just
      // this one.
      Iterator providers = context.getPackageManager().queryContentProviders(null, 0, 0).iterator();
      while (true) {
        if (providers.hasNext()) {
          ProviderInfo providerInfo = (ProviderInfo) providers.next();
          // Keeps only MidProvider entries whose authority is the package name plus the fixed
          // suffix; keying by package keeps one entry per package.
          if ((providerInfo.name.equals(MidProvider.class.getName()))
              && (providerInfo.authority.equals(providerInfo.packageName + ".TENCENT.MID.V3"))) {
            providerMap.put(providerInfo.packageName, providerInfo);
          }
        } else {
          Log.i("MID", ">>>   queryMatchContentProviders size:" + providerMap.size());
          // Reads the prefs store of the shared instance, which is this object when loadMid is
          // called on the singleton.
          MidStore singleton = getInstance(context);
          HashMap sources = singleton.sourceMap;
          DeviceIds ownIds = null;
          if (sources != null) {
            MidSource prefsSource = (MidSource) sources.get(Integer.valueOf(4));
            if (prefsSource != null) {
              String value = null;
              if (prefsSource.hasWritePermission()) {
                value = MidUtils.decodeValue(prefsSource.getMid());
              }
              if (value != null) {
                ownIds = DeviceIds.fromJson(value);
              }
            }
          }
          // This app's own valid mid competes with those from other apps in the selection loop
          // below.
          if (MidUtils.hasValidMid(ownIds)) {
            appPrivateMidMap.put(context.getPackageName(), ownIds);
          }
          if (providerMap.size() != 0) {
            Iterator packages = providerMap.keySet().iterator();
            while (packages.hasNext()) {
              String pkg = (String) packages.next();
              try {
                // the other app's provider returns its mid through getType
                String cmd = MidUtils.buildProviderUri(pkg) + "/2";
                Uri uri = Uri.parse(cmd);
                String midJson = context.getContentResolver().getType(uri);
                Log.d("MID", ">>>   mid cmd:" + cmd + ", return:" + midJson);
                if (!MidUtils.isEmpty(midJson)) {
                  DeviceIds ids = DeviceIds.fromJson(midJson);
                  if (MidUtils.isValidMid(ids.mid)) {
                    appPrivateMidMap.put(pkg, ids);
                  }
                }
              } catch (Throwable error) {
                MidUtils.logger.error(error);
              }
            }
            Log.d("MID", ">>>   appPrivateMidMap size:" + appPrivateMidMap.size() + ",content:");
            Iterator entries = appPrivateMidMap.entrySet().iterator();
            while (entries.hasNext()) {
              Map.Entry entry = (Map.Entry) entries.next();
              Log.w("MID", ">>>   pkg:" + (String) entry.getKey() + ",midEntity:" + ((DeviceIds) entry.getValue()).toString());
            }
          }
          // Nothing usable was found, so the loop is left with midEntity unchanged.
          if (appPrivateMidMap.size() <= 0) {
            break;
          }
          // HashMap order is unspecified, so when several packages supply valid mids, which one is
          // kept is not fixed.
          Iterator entries = appPrivateMidMap.entrySet().iterator();
          while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            DeviceIds ids = (DeviceIds) entry.getValue();
            if ((ids == null) || (!MidUtils.isValidMid(ids.mid))) {
              continue;
            }
            this.midEntity = ids;
            break;
          }
          // The enclosing while(true) is only a single pass over the providers; this ends it after
          // one selection attempt.
          break;
        }
      }
    }
    if (!MidUtils.hasValidMid(this.midEntity)) {
      this.logger.info("read the new one");
      // Widens the current-store lookup to all three keys, with prefs first.
      ArrayList types = new ArrayList(Arrays.asList(new Integer[] { Integer.valueOf(4), Integer.valueOf(1), Integer.valueOf(2) }));
      this.midEntity = findValidEntity(types, this.sourceMap);
    }
    if (!MidUtils.hasValidMid(this.midEntity)) {
      this.logger.info("load from the old one");
      // Old stores are tried with settings first, unlike the prefs-first order of the current
      // stores.
      ArrayList types = new ArrayList(Arrays.asList(new Integer[] { Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(4) }));
      DeviceIds oldIds = findValidEntity(types, getDefaultSources());
      if (MidUtils.hasValidMid(oldIds)) {
        this.logger.warn("copy old mid:" + oldIds.mid + " to new version.");
        this.midEntity = oldIds;
        updateSourceMap(oldIds);
      }
    }
    // On the first load, the prefs store receives midEntity if it does not already hold a valid
    // mid. midEntity is passed as is, even if no stage found one.
    if (this.firstRead) {
      this.logger.info("firstRead");
      DeviceIds prefsIds = null;
      if (this.sourceMap != null) {
        MidSource prefsSource = (MidSource) this.sourceMap.get(Integer.valueOf(4));
        if (prefsSource != null) {
          String value = null;
          if (prefsSource.hasWritePermission()) {
            value = MidUtils.decodeValue(prefsSource.getMid());
          }
          if (value != null) {
            prefsIds = DeviceIds.fromJson(value);
          }
        }
      }
      if ((prefsIds == null) || (!MidUtils.isValidMid(prefsIds.mid))) {
        MidSource prefsSource = (MidSource) this.sourceMap.get(Integer.valueOf(4));
        if (prefsSource != null) {
          prefsSource.updateMid(this.midEntity);
        }
      }
      this.firstRead = false;
    }
    if (this.midEntity == null) {
      // the created entity is not kept
      new DeviceIds();
    }
  }

  /**
   * Stamps the current time only when the timestamp is zero or negative; this changes the caller's
   * object. It then writes it to every current source.
   */
  public final void updateSourceMap(DeviceIds ids) {
    if (ids.timestamp <= 0L) {
      ids.timestamp = System.currentTimeMillis();
    }
    Iterator iterator = this.sourceMap.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      ((MidSource) entry.getValue()).updateMid(ids);
    }
  }

  /**
   * Same stamping as updateSourceMap, but writes to the lazily built alternate set.
   */
  public final void updateSourceMapAlt(DeviceIds ids) {
    if (ids.timestamp <= 0L) {
      ids.timestamp = System.currentTimeMillis();
    }
    Iterator iterator = getAltSources().entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      ((MidSource) entry.getValue()).updateMid(ids);
    }
  }

  /**
   * Does the same writes as updateSourceMapAlt and also logs the entity first.
   */
  public final void writeNewVersionMid(DeviceIds ids) {
    if (ids.timestamp <= 0L) {
      ids.timestamp = System.currentTimeMillis();
    }
    this.logger.info("writeNewVersionMidEntity midEntity:" + ids);
    Iterator iterator = getAltSources().entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry) iterator.next();
      ((MidSource) entry.getValue()).updateMid(ids);
    }
  }
}
