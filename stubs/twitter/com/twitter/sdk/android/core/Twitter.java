/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter, which no registry serves: only
 * the member the app calls. It keeps the configuration it is given and talks to no server.
 */
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig sConfig;

    public static void initialize(TwitterConfig config) {
        sConfig = config;
    }
}
