/*
 * Covers the API before any start. TorveLixAPI.getInstance falls back to NoopApi and warns on
 * stderr, TorveLix.getInstance().api() throws, await gives up with a timeout, and with no logging
 * level set, logging prints nothing.
 */
package com.torvelix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * No agent and no settings: the default logging level is OFF.
 */
public class BeforeStartTest {

  @Test
  public void apiBeforeStart() {
    try (Output output = new Output()) {
      assertTrue(TorveLixAPI.getInstance() instanceof NoopApi);
      assertTrue(output.err().startsWith("Must start TorveLix before calling the API."));
      // The warning's length is kept so the test can show that the second getInstance call adds
      // nothing to stderr.
      int printed = output.err().length();
      assertTrue(TorveLixAPI.getInstance() instanceof NoopApi);
      assertEquals(printed, output.err().length());
    }
    try {
      TorveLix.getInstance().api();
      fail();
    } catch (IllegalStateException expected) {
      assertEquals("Must start TorveLix first!", expected.getMessage());
    }
    TorveLixAPI.captureException(new RuntimeException("ignored"));
  }

  @Test
  public void awaitTimesOut() {
    try {
      // Nothing is ever started here, so a wait of 100 must end in the timeout exception.
      TorveLix.getInstance().await(100);
      fail();
    } catch (RuntimeException expected) {
      assertEquals("Timed out waiting for TorveLix API.", expected.getMessage());
    }
  }

  @Test
  public void defaultLevelPrintsNothing() {
    try (Output output = new Output()) {
      TorveLix.getInstance().info("info");
      TorveLix.getInstance().error("error", new RuntimeException());
      assertEquals("", output.out() + output.err());
    }
  }
}
