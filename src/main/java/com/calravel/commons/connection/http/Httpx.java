package com.calravel.commons.connection.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The one HTTP client of the app: every request to the station service and to feeds is made with
 * {@link #client()}, which sends the configured user agent, uses the configured read timeout and,
 * once installed, answers basic-auth challenges with the user's credentials.
 */
public final class Httpx {

  /** Shares one connection pool between the clients that client() makes. */
  private static final OkHttpClient BASE = new OkHttpClient();
  private static volatile Authenticator sAuthenticator = Authenticator.NONE;

  private Httpx() {
  }

  public static final class Config {
    public static final Config GLOBAL = new Config();

    public volatile String userAgent;
    /** In milliseconds. */
    public volatile int readTimeout;
  }

  /**
   * From now on a server's basic-auth challenge is answered with these credentials, once: when
   * they were already refused, the 401 stands.
   */
  public static void installBasicAuthenticator(String login, String password) {
    final String credentials = Credentials.basic(login, password);
    sAuthenticator = (route, response) -> credentials.equals(response.request().header("Authorization"))
        ? null
        : response.request().newBuilder().header("Authorization", credentials).build();
  }

  public static OkHttpClient client() {
    final Config config = Config.GLOBAL;
    return BASE.newBuilder()
        .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
        .authenticator(sAuthenticator)
        .addInterceptor(chain -> {
          Request request = chain.request();
          if (config.userAgent != null) {
            request = request.newBuilder().header("User-Agent", config.userAgent).build();
          }
          return chain.proceed(request);
        })
        .build();
  }
}
