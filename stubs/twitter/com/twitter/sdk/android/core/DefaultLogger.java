/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.DefaultLogger, which no registry serves:
 * it keeps the android.util.Log level it is given.
 */
package com.twitter.sdk.android.core;

public class DefaultLogger {
    final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
