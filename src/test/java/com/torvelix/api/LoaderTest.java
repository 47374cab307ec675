/*
 * Sets nv.loader to choose which INVLoader TorveLix.start uses. A recording loader checks the pid
 * and the config map it receives, a throwing loader checks the error report on stderr, and
 * clearing the property with no agent path checks that the default loader's failure leaves
 * NoopApi. Logging is set to error so that these failures reach stderr.
 */
package com.torvelix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start through a caller's own loader, a failing one, and the default one with no agent path.
 */
public class LoaderTest {

  /**
   * Keeps its arguments in static fields so the test can read what start passed after the call
   * returns.
   */
  public static class RecordingLoader implements INVLoader {
    static String pid;
    static Map<String, Object> config;

    @Override
    public void load(String pid, Map<String, Object> config) {
      RecordingLoader.pid = pid;
      RecordingLoader.config = config;
    }
  }

  public static class FailingLoader implements INVLoader {
    @Override
    public void load(String pid, Map<String, Object> config) {
      throw new IllegalStateException("loader failed");
    }
  }

  @BeforeClass
  public static void logErrors() {
    System.setProperty("nv.logging.level", "error");
  }

  @Test
  public void callerLoaderGetsPidAndConfig() {
    System.setProperty("nv.loader", RecordingLoader.class.getName());
    Map<String, String> tags = new LinkedHashMap<>();
    tags.put("a", "1");
    tags.put("b", "2");
    TorveLix.start("key", "name", tags);
    // The runtime MXBean name takes the form pid@host on common JVMs, so the recorded pid must be
    // its prefix.
    assertTrue(ManagementFactory.getRuntimeMXBean().getName().startsWith(RecordingLoader.pid + "@"));
    Map<String, Object> expected = new HashMap<>();
    expected.put("api.key", "key");
    expected.put("name", "name");
    // Every config value is a string: tags are joined as key=value pairs with semicolons, and
    // lambda is written as text.
    expected.put("tags", "a=1;b=2");
    expected.put("lambda", "false");
    assertEquals(expected, RecordingLoader.config);

    // lambda passes the same config, with only the lambda entry changed to true.
    TorveLix.lambda("key", "name", tags);
    expected.put("lambda", "true");
    assertEquals(expected, RecordingLoader.config);
  }

  @Test
  public void failingLoaderIsLogged() {
    System.setProperty("nv.loader", FailingLoader.class.getName());
    try (Output output = new Output()) {
      TorveLix.start("key");
      assertTrue(output.err().startsWith("Unable to link nerd.vision proxy service."
          + System.lineSeparator() + "java.lang.IllegalStateException: loader failed"));
    }
  }

  @Test
  public void noAgentPathLeavesNoopApi() {
    System.clearProperty("nv.loader");
    try (Output output = new Output()) {
      TorveLix.start();
      assertTrue(output.err().contains("set nv.agent.path"));
      assertTrue(TorveLixAPI.getInstance() instanceof NoopApi);
    }
  }
}
