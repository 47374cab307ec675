/*
 * Calls TorveLix.lambda twice with the agent jar set. The first call loads the agent with no tags
 * and lambda true, and the second only triggers updateBreakpoints, so exactly two lines reach
 * stdout.
 */
package com.torvelix.api;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Lambda start with the stand-in agent: a second call refreshes the breakpoints.
 */
public class LambdaTest {

  @BeforeClass
  public static void agentPath() {
    System.setProperty("nv.agent.path", "target/torvelix-agent.jar");
  }

  @Test
  public void secondLambdaUpdatesBreakpoints() {
    try (Output output = new Output()) {
      TorveLix.lambda("key", "demo");
      TorveLix.lambda("key", "demo");
      assertEquals("[TorveLix agent] INFO started: name demo, tags null, lambda true"
          + System.lineSeparator() + "[TorveLix agent] INFO updating breakpoints"
          + System.lineSeparator(), output.out());
    }
  }
}
