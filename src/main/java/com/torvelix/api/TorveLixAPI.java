/*
 * Static entry to the API that delegates to the TorveLix singleton and falls back to a no-op
 * implementation when it has not been started.
 */
package com.torvelix.api;

import com.torvelix.agent.api.ITorveLix;

public class TorveLixAPI {

  /**
   * Keeps the not-started warning and stack trace to one print per class load.
   */
  private static boolean logged = false;

  @Deprecated
  private TorveLixAPI() {
  }

  /**
   * Get an instance of the TorveLix API.
   *
   * @return an instance of {@link com.torvelix.agent.api.ITorveLix}
   */
  public static ITorveLix getInstance() {
    try {
      return TorveLix.getInstance().api();
    } catch (IllegalStateException ise) {
      if (!logged) {
        logged = true;
        System.err.println("Must start TorveLix before calling the API. See https://docs.example/java/known_issues/#must-be-started-first");
        ise.printStackTrace(System.err);
      }
      return new NoopApi();
    }
  }

  public static void captureException(Throwable t) {
    try {
      // Exceptions from the delegate are discarded so capturing never throws one back to the
      // caller.
      getInstance().captureException(t);
    } catch (Exception ignored) {

    }
  }

}
