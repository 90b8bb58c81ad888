package com.calravel.pra.pbs.schedule.alarm;

import android.content.Context;

/**
 * Program reminders; App makes it and hands it out.
 */
public class ProgramAlarmManager {

    public ProgramAlarmManager(Context context) {
    }
}
