/*
 * Checks the library's own logger at debug level, with no agent. Placeholders take the arguments
 * in order, and a trailing Throwable fills no placeholder but goes to stderr with its stack trace.
 */
package com.torvelix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Logging with no agent, at the `debug` level.
 */
public class LoggingTest {

  @BeforeClass
  public static void debugLevel() {
    System.setProperty("nv.logging.level", "debug");
  }

  @Test
  public void debugFillsEachPlaceholder() {
    try (Output output = new Output()) {
      // A value holding $1 must come out unchanged, which a regex replacement with an unquoted
      // value would not do.
      TorveLix.getInstance().debug("{} of {}", "$1", 2);
      assertEquals("$1 of 2" + System.lineSeparator(), output.out());
    }
  }

  @Test
  public void trailingThrowableGoesToStderr() {
    try (Output output = new Output()) {
      TorveLix.getInstance().info("{} failed", "job", new IllegalStateException("boom"));
      assertEquals("", output.out());
      assertTrue(output.err().startsWith("job failed" + System.lineSeparator()
          + "java.lang.IllegalStateException: boom"));
      assertTrue(output.err().contains("at com.torvelix.api.LoggingTest."));
    }
  }
}
