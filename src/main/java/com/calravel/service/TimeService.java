package com.calravel.service;

import android.content.Context;

/**
 * The app's time service; App makes it and hands it out.
 */
public class TimeService {

    public TimeService(Context context) {
    }
}
