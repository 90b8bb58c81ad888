/*
 * Every read goes through BaseApp.getInstance(), which is set in BaseApp's constructor. Code
 * without a Context can use these once the application object exists.
 */
package com.calravel.commons.android.app;

import android.content.res.Resources;

import androidx.annotation.BoolRes;
import androidx.annotation.ColorRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * The app's resources, read through the current application.
 */
public final class Res {

  private Res() {
  }

  public static Resources get() {
    return BaseApp.getInstance().getResources();
  }

  public static String str(@StringRes int id) {
    return get().getString(id);
  }

  public static boolean bool(@BoolRes int id) {
    return get().getBoolean(id);
  }

  public static int intg(@IntegerRes int id) {
    return get().getInteger(id);
  }

  /**
   * ContextCompat resolves the color through the application context, handling both newer and
   * older platform versions.
   */
  public static int color(@ColorRes int id) {
    return ContextCompat.getColor(BaseApp.getInstance(), id);
  }
}
