/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthConfig, which no registry
 * serves: it keeps the consumer key and secret it is given (empty in this build) and checks nothing.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    final String consumerKey;
    final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
