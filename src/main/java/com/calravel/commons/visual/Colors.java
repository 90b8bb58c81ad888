package com.calravel.commons.visual;

public class Colors {
  /**
   * The colour as "#RRGGBB", its alpha dropped, e.g. 0xFF1565C0 gives "#1565C0".
   */
  public static String toHex(int color) {
    return String.format("#%06X", color & 0xFFFFFF);
  }
}
