package com.calravel.commons.android.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Runs periodic tasks on the main thread while the context that scheduled them is registered
 * (FrameworkActivity registers itself from start to stop). An unregistered context's tasks wait
 * and resume one period after it registers again; a finishing activity's tasks are dropped.
 */
public class Scheduler {
  private static final Scheduler sDefault = new Scheduler();

  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private final Set<Context> mRegistered = new HashSet<>();
  private final Map<Object, Task> mTasks = new HashMap<>();

  public static Scheduler getDefault() {
    return sDefault;
  }

  public void register(Context context) {
    if (mRegistered.add(context)) {
      for (Task task : mTasks.values()) {
        if (task.context == context) {
          mHandler.postDelayed(task, task.period);
        }
      }
    }
  }

  public void unregister(Context context) {
    mRegistered.remove(context);
    final boolean finishing = context instanceof Activity && ((Activity) context).isFinishing();
    for (Iterator<Task> it = mTasks.values().iterator(); it.hasNext(); ) {
      final Task task = it.next();
      if (task.context == context) {
        mHandler.removeCallbacks(task);
        if (finishing) {
          it.remove();
        }
      }
    }
  }

  /**
   * Runs runnable after initialDelay and then every period millis while context is registered.
   * A key already scheduled keeps its task.
   */
  public void schedulePeriodically(Context context, Object key, Runnable runnable, long initialDelay, long period) {
    if (mTasks.containsKey(key)) {
      return;
    }
    final Task task = new Task(context, runnable, period);
    mTasks.put(key, task);
    if (mRegistered.contains(context)) {
      mHandler.postDelayed(task, initialDelay);
    }
  }

  /** Stops and forgets the task scheduled under key. */
  public void cancel(Object key) {
    final Task task = mTasks.remove(key);
    if (task != null) {
      mHandler.removeCallbacks(task);
    }
  }

  private class Task implements Runnable {
    final Context context;
    final Runnable runnable;
    final long period;

    Task(Context context, Runnable runnable, long period) {
      this.context = context;
      this.runnable = runnable;
      this.period = period;
    }

    @Override
    public void run() {
      runnable.run();
      mHandler.postDelayed(this, period);
    }
  }
}
