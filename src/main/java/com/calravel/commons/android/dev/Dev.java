/*
 * Debugging helpers. `dialog` turns an Intent's action, categories, data and extras (rendered by
 * `extras`) into text that is both logged and shown in an alert titled with the context's class
 * name. `Stat` and `logcounts` keep a running count with an average rate and log it on each call.
 * The two stack-trace methods capture the current call stack as text, either in full or as a
 * compact, length-capped chain.
 */
package com.calravel.commons.android.dev;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.annimon.stream.Optional;
import com.google.common.base.Splitter;
import com.calravel.commons.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Dev {
  /**
   * A null intent still produces a dialog, with the message "null".
   */
  public static void dialog(final Context context, final Intent intent) {
    final StringBuilder sb = new StringBuilder();
    if (intent == null)
      sb.append("null");
    else {
      sb.append(context.getString(R.string.dev_action)).append(intent.getAction()).append('\n');
      sb.append(context.getString(R.string.dev_categories)).append(intent.getCategories()).append('\n');
      sb.append(context.getString(R.string.dev_data)).append(intent.getData()).append('\n');
      sb.append(context.getString(R.string.dev_extras)).append(extras(intent.getExtras())).append(')');
    }
    final String message = sb.toString();
    final String title = context.getString(R.string.dev_tag) + context.getClass().getSimpleName();
    Log.d(title, message);
    new AlertDialog.Builder(context).setTitle(title).setMessage(message).show();
  }

  /**
   * Each entry is rendered as key:value; in the bundle's key order, so an empty bundle yields an
   * empty string.
   */
  private static String extras(final Bundle bundle) {
    if (bundle == null)
      return "null";
    final StringBuilder sb = new StringBuilder();
    for (final String key : bundle.keySet()) {
      sb.append(key).append(':').append(bundle.get(key)).append(";");
    }
    return sb.toString();
  }

  public static class Stat {
    private long timestamp;
    private long total;
    public AtomicLong counter = new AtomicLong();
    private long firstPick;
    private float velocity;

    /**
     * The first call only records the start time and leaves velocity at zero; later calls divide
     * the count by the seconds elapsed since then, e.g. the third pick 2000 ms after the first
     * gives 3 * 1000 / 2000 = 1.5 p/s.
     */
    public void pick() {
      total = counter.incrementAndGet();
      timestamp = System.currentTimeMillis();
      if (firstPick == 0) firstPick = timestamp;
      else velocity = total * 1000.0F / (timestamp - firstPick);
    }

    @Override
    public String toString() {
      return "total=" + total + "; avg.v=" + velocity + "p/s";
    }
  }

  public static void logcounts(String tag, String message, Stat stat) {
    stat.pick();
    Log.d(tag, message + ". Stats: " + stat);
  }

  public static String recordStackTrace() {
    final StringWriter sw = new StringWriter();
    final PrintWriter pw = new PrintWriter(sw);
    final Exception e = new Exception("Recording Stack Trace");
    e.printStackTrace(pw);
    return sw.toString();
  }

  /**
   * Each frame from index 3 on becomes SimpleClass#method<, where the last dot segment of the
   * class name is swapped for its replacements entry when one exists; frames stop being added once
   * the text reaches maxlength.
   */
  public static String recordStackTraceShortVersion(int maxlength, Map<String, String> replacements) {
    final StackTraceElement[] callingStack = Thread.currentThread().getStackTrace();
    int length = callingStack.length;
    StringBuilder sb = new StringBuilder(maxlength);
    // 3 - остальные элементы к нам уже не относятся
    for (int i = 3; i < length && sb.length() < maxlength; ++i) {
      final StackTraceElement element = callingStack[i];
      final List<String> parts = Splitter.on(".").splitToList(element.getClassName());
      String className = parts.get(parts.size() - 1);
      sb.append(Optional.ofNullable(replacements.get(className)).orElse(className))
            .append("#").append(element.getMethodName()).append("<");
    }
    // The last frame appended can push the text past maxlength, so it is cut back to exactly that
    // length.
    if (sb.length() > maxlength) sb.setLength(maxlength);
    return sb.toString();
  }
}
