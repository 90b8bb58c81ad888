package com.calravel.pra.app.alarm;

import android.content.Context;
import android.os.PowerManager;

import java.util.concurrent.TimeUnit;

/**
 * The radio alarm's hold on the device. The alarm feature itself is not part of this code.
 */
public class Alarm {

    private static final String TAG = "calravel:Alarm";
    private static final long LOCK_TIMEOUT = TimeUnit.MINUTES.toMillis(1);

    private Context mContext;

    public void register(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Keeps the CPU awake for a while, with a wake lock that frees itself.
     */
    public void acquireLocks() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG).acquire(LOCK_TIMEOUT);
    }
}
