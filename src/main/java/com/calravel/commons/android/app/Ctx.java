/*
 * Forwards each call to Res, which reads the resources of BaseApp's current instance, so these
 * work only once that application object exists.
 */
package com.calravel.commons.android.app;

import android.content.res.Resources;

import androidx.annotation.BoolRes;
import androidx.annotation.StringRes;

/**
 * Shortcuts to the current application's context.
 */
public final class Ctx {

  private Ctx() {
  }

  public static Resources res() {
    return Res.get();
  }

  public static String str(@StringRes int id) {
    return Res.str(id);
  }

  public static boolean resBool(@BoolRes int id) {
    return Res.bool(id);
  }
}
