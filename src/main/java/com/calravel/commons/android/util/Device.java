/*
 * Reports device facts for display and identification: a capitalised device name, whether the
 * screen counts as tablet-sized, the Android ID, the telephony device ID, and a hardware serial
 * resolved once when the class loads.
 */
package com.calravel.commons.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.annimon.stream.Exceptional;
import com.calravel.commons.android.app.Res;
import com.calravel.commons.lang.LangUtils;

public class Device {
  public static final String SERIAL = getSerial();

  public static final class OS {
    public static String name() {
      return "Android";
    }
  }

  /**
   * The manufacturer is prefixed only when the model doesn't already start with it, e.g. maker and
   * X1 give "Maker X1".
   */
  public static String name() {
    String name;
    if (Build.MODEL.startsWith(Build.MANUFACTURER)) name = Build.MODEL;
    else name = Build.MANUFACTURER + " " + Build.MODEL;
    return Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }

  public static boolean isTablet() {
    // Both the large and xlarge screen size classes count as tablets.
    return (Res.get().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  public static String getAndroidId(final Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public static String getMobileDeviceId(final Context context) {
    return Exceptional.of(() -> ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId()).get();
  }

  /**
   * Gives null when the build serial is empty or "unknown".
   */
  private static String getSerial() {
    if (!LangUtils.isEmpty(Build.SERIAL) && !"unknown".equals(Build.SERIAL))
      return Build.SERIAL;
    return null;
  }

}
