package com.calravel.commons.android.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.squareup.leakcanary.LeakCanary;

import java.util.UUID;

/**
 * Base of the app's Application: gives the current instance to code that holds no Context.
 */
public class BaseApp extends Application {

  private static final String PREFS = "base_app";
  private static final String KEY_DEVICE_ID = "device_id";

  private static BaseApp sInstance;

  public BaseApp() {
    // Set here, not in onCreate, so a subclass's onCreate can use it before calling super.
    sInstance = this;
  }

  public static BaseApp getInstance() {
    return sInstance;
  }

  /**
   * True in LeakCanary's heap-analysis process, where the app must not set itself up.
   */
  protected boolean installingLeakCanary() {
    return LeakCanary.isInAnalyzerProcess(this);
  }

  /**
   * A stable id of this device: its ANDROID_ID, or, where there is none, an id made once and kept.
   */
  @SuppressLint("HardwareIds")
  public String getStableDeviceId() {
    String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    if (!TextUtils.isEmpty(androidId)) {
      return androidId;
    }
    SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
    String id = prefs.getString(KEY_DEVICE_ID, null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      prefs.edit().putString(KEY_DEVICE_ID, id).apply();
    }
    return id;
  }
}
