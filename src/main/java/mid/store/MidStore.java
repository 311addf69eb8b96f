package mid.store;

import android.content.Context;
import android.content.pm.PackageManager;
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
  public static MidStore instance;
  public final Logger logger = MidUtils.getLogger();
  public HashMap defaultSourceMap = null;
  public HashMap sourceMapAlt = null;
  public DeviceIds midEntity = null;
  public boolean firstRead = true;

  /**
   * The application context is kept, not the passed one. Current sources are settings (1), file
   * (2) and prefs (4), each built with 3. The default and alt maps hold the same three kinds built
   * with 0 and 1000001.
   */
  public MidStore(Context paramContext) {
    this.appContext = paramContext.getApplicationContext();
    HashMap localHashMap = new HashMap(3);
    this.sourceMap = localHashMap;
    localHashMap.put(Integer.valueOf(1), new SettingsMidStore(paramContext, 3));
    this.sourceMap.put(Integer.valueOf(2), new FileMidSource(paramContext, 3));
    this.sourceMap.put(Integer.valueOf(4), new PrefsMidStore(paramContext, 3));
  }

  /**
   * Tries the keys in list order and returns the first source whose decoded value parses to an
   * entity with a valid mid. Keys missing from the map and sources without write permission are
   * skipped. Returns null for an empty list, a null or empty map, or when nothing matches.
   */
  public static DeviceIds findValidEntity(ArrayList paramArrayList, Map paramMap) {
    if ((paramArrayList.size() == 0) || (paramMap == null) || (paramMap.size() == 0)) {
      return null;
    }
    Iterator localIterator = paramArrayList.iterator();
    while (localIterator.hasNext()) {
      MidSource localMidSource = (MidSource)paramMap.get((Integer)localIterator.next());
      if (localMidSource == null) {
        continue;
      }
      String str1 = null;
      if (localMidSource.hasWritePermission()) {
        str1 = MidUtils.decodeValue(localMidSource.getSettingKey());
      }
      String str2 = null;
      if (str1 != null) {
        str2 = str1;
      }
      if (str2 == null) {
        continue;
      }
      DeviceIds localDeviceIds = DeviceIds.fromJson(str2);
      if ((localDeviceIds != null) && (MidUtils.isValidMid(localDeviceIds.mid))) {
        return localDeviceIds;
      }
    }
    return null;
  }

  /**
   * The first Context passed in builds the single instance, and later contexts are ignored.
   */
  public static synchronized MidStore getInstance(Context paramContext) {
    if (instance == null) {
      instance = new MidStore(paramContext);
    }
    MidStore localMidStore = instance;
	return localMidStore;
  }

  /**
   * Built on first call and reused afterwards.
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
   * Runs these stages in order, each only while midEntity still has no valid mid. First the
   * current prefs source, then the default prefs source, then other apps' providers, then current
   * sources 4, 1, 2, and finally default sources 1, 2, 4. An earlier hit always wins.
   */
  public final void loadMid() {
    if (!MidUtils.hasValidMid((DeviceIds) this.midEntity)) {
      this.logger.info("read the new one");
      ArrayList localArrayList1 = new ArrayList(Arrays.asList(new Integer[] { Integer.valueOf(4) }));
      this.midEntity = findValidEntity(localArrayList1, this.sourceMap);
    }
    if (!MidUtils.hasValidMid((DeviceIds) this.midEntity)) {
      this.logger.info("load from the old one");
      ArrayList localArrayList2 = new ArrayList(Arrays.asList(new Integer[] { Integer.valueOf(4) }));
      DeviceIds localDeviceIds1 = findValidEntity(localArrayList2, getDefaultSources());
      // A mid found in the default sources is written to every current source, so the next call
      // finds it in the first stage.
      if (MidUtils.hasValidMid((DeviceIds) localDeviceIds1)) {
        this.logger.warn("copy old mid:" + localDeviceIds1.mid + " to new version.");
        this.midEntity = localDeviceIds1;
        updateSourceMap(localDeviceIds1);
      }
    }
    if (!MidUtils.hasValidMid((DeviceIds) this.midEntity)) // that mean no mid in your phone
    {
      this.logger.info("query other app");
      // 获取私有数据
      HashMap localPrivateAppPrivateMap = new HashMap(4);
      // 获取Provider列表.
      HashMap localProviderMap = new HashMap();
      Context localContext = this.appContext;
      PackageManager localPackageManager = localContext.getPackageManager();
      Iterator localIterator1 = localPackageManager.queryContentProviders(null, 0, 0).iterator();
      // The else branch runs once, after the last provider, and always ends in a break. So this
      // loop makes exactly one pass over the providers.
      while (true) {
        if (localIterator1.hasNext()) {
          ProviderInfo localProviderInfo = (ProviderInfo) localIterator1.next();
          // A provider counts only if its class is MidProvider and its authority is its package
          // name plus ".TENCENT.MID.V3". The map is keyed by package, so several matches from one
          // package keep only the last one seen.
          if ((localProviderInfo.name.equals(MidProvider.class.getName()))
              && (localProviderInfo.authority.equals(localProviderInfo.packageName + ".TENCENT.MID.V3"))) {
            localProviderMap.put(localProviderInfo.packageName, localProviderInfo);
          }
        } else {
          Log.i("MID", ">>>   queryMatchContentProviders size:" + localProviderMap.size());
          MidStore localMidStore1 = getInstance(localContext);
          HashMap localSourceMap = localMidStore1.sourceMap;
          DeviceIds localDeviceIds2 = null;
          if (localSourceMap != null) {
            MidSource localMidSource1 = (MidSource) localSourceMap.get(Integer.valueOf(4));
            if (localMidSource1 != null) {
              String str0 = null;
              if (localMidSource1.hasWritePermission()) {
                str0 = MidUtils.decodeValue(localMidSource1.getSettingKey());
              }
              if (str0 != null) {
                localDeviceIds2 = DeviceIds.fromJson(str0);
              }
            }
          }
          // This app's own prefs value is put under its package name, so it is weighed together
          // with the values from other apps.
          if (MidUtils.hasValidMid(localDeviceIds2)) {
            localPrivateAppPrivateMap.put(localContext.getPackageName(), localDeviceIds2);
          }
          if (localProviderMap.size() != 0) {
            Iterator localIterator2 = localProviderMap.keySet().iterator();
            while (localIterator2.hasNext()) {
              String str1 = (String) localIterator2.next();
              // Each provider gets its own catch-all, so one failing app does not end the scan of
              // the rest.
              try {
                // the other app's provider returns its mid through getType
                String str2 = MidUtils.buildProviderUri(str1) + "/2";
                Uri uri = Uri.parse(str2);
                String str3 = localContext.getContentResolver().getType(uri);
                Log.d("MID", ">>>   mid cmd:" + str2 + ", return:" + str3);
                if (!MidUtils.isEmpty(str3)) {
                  DeviceIds localDeviceIds3 = DeviceIds.fromJson(str3);
                  if (MidUtils.isValidMid(localDeviceIds3.mid)) {
                    localPrivateAppPrivateMap.put(str1, localDeviceIds3);
                  }
                }
              } catch (Throwable localThrowable2) {
                MidUtils.logger.error(localThrowable2);
              }
            }
            Log.d("MID", ">>>   appPrivateMidMap size:" + localPrivateAppPrivateMap.size() + ",content:");
            Iterator localIterator3 = localPrivateAppPrivateMap.entrySet().iterator();
            while (localIterator3.hasNext()) {
              Map.Entry localEntry1 = (Map.Entry) localIterator3.next();
              Log.w("MID", ">>>   pkg:" + (String) localEntry1.getKey() + ",midEntity:" + ((DeviceIds) localEntry1.getValue()).toString());
            }
          }
          // If no app gave a valid mid, the stage ends and midEntity stays as it was for the later
          // stages.
          if (localPrivateAppPrivateMap.size() <= 0) {
            break;
          }
          // HashMap order is unspecified, so when several apps hold valid mids, which one is taken
          // is not defined.
          Iterator localIterator4 = localPrivateAppPrivateMap.entrySet().iterator();
          while (localIterator4.hasNext()) {
            Map.Entry localEntry2 = (Map.Entry) localIterator4.next();
            DeviceIds localDeviceIds4 = (DeviceIds) localEntry2.getValue();
            if ((localDeviceIds4 == null) || (!MidUtils.isValidMid(localDeviceIds4.mid))) {
              continue;
            }
            this.midEntity = localDeviceIds4;
            break;
          }
          break;
        }
      }
    }
    if (!MidUtils.hasValidMid((DeviceIds) this.midEntity)) {
      this.logger.info("read the new one");
      ArrayList localArrayList3 = new ArrayList(Arrays.asList(new Integer[] { Integer.valueOf(4), Integer.valueOf(1), Integer.valueOf(2) }));
      this.midEntity = findValidEntity(localArrayList3, this.sourceMap);
    }
    if (!MidUtils.hasValidMid((DeviceIds) this.midEntity)) {
      this.logger.info("load from the old one");
      ArrayList localArrayList4 = new ArrayList(Arrays.asList(new Integer[] { Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(4) }));
      DeviceIds localDeviceIds5 = findValidEntity(localArrayList4, getDefaultSources());
      if (MidUtils.hasValidMid(localDeviceIds5)) {
        this.logger.warn("copy old mid:" + localDeviceIds5.mid + " to new version.");
        this.midEntity = localDeviceIds5;
        updateSourceMap(localDeviceIds5);
      }
    }
    // This runs once per instance. The resolved entity is written to the prefs source only when
    // prefs holds no valid mid. firstRead is cleared even if that write did nothing.
    if (this.firstRead) {
      this.logger.info("firstRead");
      DeviceIds localDeviceIds6 = null;
      if (this.sourceMap != null) {
        MidSource localMidSource2 = (MidSource) this.sourceMap.get(Integer.valueOf(4));
        if (localMidSource2 != null) {
          String str4 = null;
          if (localMidSource2.hasWritePermission()) {
            str4 = MidUtils.decodeValue(localMidSource2.getSettingKey());
          }
          String str5 = null;
          if (str4 != null) {
            str5 = str4;
          }
          if (str5 != null) {
            localDeviceIds6 = DeviceIds.fromJson(str5);
          }
        }
      }
      if ((localDeviceIds6 == null) || (!MidUtils.isValidMid(localDeviceIds6.mid))) {
        DeviceIds localDeviceIds7 = this.midEntity;
        MidSource localMidSource3 = (MidSource) this.sourceMap.get(Integer.valueOf(4));
        if (localMidSource3 != null) {
          localMidSource3.updateMid(localDeviceIds7);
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
   * A timestamp of zero or less is replaced with the current time. This changes the caller's
   * object before it is written to every current source.
   */
  public final void updateSourceMap(DeviceIds paramDeviceIds) {
    if (paramDeviceIds.timestamp <= 0L) {
      paramDeviceIds.timestamp = System.currentTimeMillis();
    }
    Iterator localIterator = this.sourceMap.entrySet().iterator();
    while (localIterator.hasNext()) {
      Map.Entry localEntry = (Map.Entry) localIterator.next();
      ((MidSource) localEntry.getValue()).updateMid(paramDeviceIds);
    }
  }

  public final void updateSourceMapAlt(DeviceIds paramDeviceIds) {
    if (paramDeviceIds.timestamp <= 0L) {
      paramDeviceIds.timestamp = System.currentTimeMillis();
    }
    Iterator localIterator = getAltSources().entrySet().iterator();
    while (localIterator.hasNext()) {
      Map.Entry localEntry = (Map.Entry) localIterator.next();
      ((MidSource) localEntry.getValue()).updateMid(paramDeviceIds);
    }
  }

  /**
   * Writes to the alt sources, which are built on first use. The timestamp rule is the same as in
   * updateSourceMap.
   */
  public final void writeNewVersionMid(DeviceIds paramDeviceIds) {
    if (paramDeviceIds.timestamp <= 0L) {
      paramDeviceIds.timestamp = System.currentTimeMillis();
    }
    this.logger.info("writeNewVersionMidEntity midEntity:" + paramDeviceIds);
    Iterator localIterator = getAltSources().entrySet().iterator();
    while (localIterator.hasNext()) {
      Map.Entry localEntry = (Map.Entry) localIterator.next();
      ((MidSource) localEntry.getValue()).updateMid(paramDeviceIds);
    }
  }
}
