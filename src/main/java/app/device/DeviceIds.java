/*
 * Holds a device's imei, imsi, mac, mid and timestamp and converts them to and from JSON object
 * text. fromJson reads the keys imei, imsi, mac, mid and ts, and toString writes those same keys,
 * so text from toString parses back through fromJson. JSON errors are logged, not thrown.
 */
package app.device;

import mid.util.Logger;
import mid.util.MidUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息辅助类
 *
 */
public final class DeviceIds {

  public static final Logger log = MidUtils.getLogger();

  public String imei = null;
  public String imsi = null;
  public String mac = null;
  /**
   * Stays "0" when the JSON has no mid.
   */
  public String mid = "0";
  public long timestamp = 0L;

  /**
   * 从 Json字符串中解析（转化）设备信息
   * 
   * @param json 设备信息的Json字符串
   * @return 设备信息（实例）
   */
  public static DeviceIds fromJson(String json) {

    DeviceIds ids = new DeviceIds();
    // Null or blank input returns an instance with all defaults instead of failing.
    if (json == null || json.trim().length() == 0) {
      return ids;
    }

    try {
      JSONObject jobj = new JSONObject(json);

      if (! jobj.isNull("imei")) {
        ids.imei = jobj.getString("imei");
      }
      if (! jobj.isNull("imsi")) {
        ids.imsi = jobj.getString("imsi");
      }
      if (! jobj.isNull("mac")) {
        ids.mac = jobj.getString("mac");
      }

      if (! jobj.isNull("mid")) {
        ids.mid = jobj.getString("mid");
      }
      if (! jobj.isNull("ts")) {
        ids.timestamp = jobj.getLong("ts");
      }
      if (! jobj.isNull("ver")) {
        jobj.optInt("ver", 0);
      }

    } catch (JSONException e) {
      // A malformed value stops parsing at that key; fields read before it keep their values and
      // the partly filled instance is still returned.
      log.error(e.toString());
    }

    return ids;
  }

  @Override
  public String toString() {

    JSONObject jobj = new JSONObject();
    try {
      if (imei != null && imei.trim().length() != 0) {
        jobj.put("imei", imei);
      }
      if (imsi != null && imsi.trim().length() != 0) {
        jobj.put("imsi", imsi);
      }
      if (mac != null && mac.trim().length() != 0) {
        jobj.put("mac", mac);
      }

      if (mid != null && mid.trim().length() != 0) {
        jobj.put("mid", mid);
      }
      // ts is always written, even when 0, while null or blank strings are left out, so fromJson
      // keeps its defaults for them.
      jobj.put("ts", timestamp);

    } catch (JSONException e) {
      log.error(e.toString());
    }

    return jobj.toString();
  }
}
