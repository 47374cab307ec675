/*
 * Checks the path from TorveLix.start through the default loader to the agent jar named by
 * nv.agent.path. Each API call must come back as exactly one INFO line on stdout, in call order,
 * and Output captures stdout so that those lines can be compared.
 */
package com.torvelix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torvelix.agent.api.ITorveLix;
import com.torvelix.agent.api.decorators.IDecorator;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start with the default loader and the stand-in agent that the build jars.
 */
public class AgentTest {

  @BeforeClass
  public static void agentPath() {
    // The default loader reads this when it attaches, and the relative path resolves against the
    // working directory.
    System.setProperty("nv.agent.path", "target/torvelix-agent.jar");
  }

  @Test
  public void startLinksTheAgent() throws Exception {
    try (Output output = new Output()) {
      Map<String, String> tags = new LinkedHashMap<>();
      tags.put("a", "1");
      tags.put("b", "2");
      TorveLix.start("key", "demo", tags);
      // Start is called twice on purpose: the expected output has one started line and seven lines
      // in all, so a repeated start must not load the agent again.
      TorveLix.start("key", "demo", tags);
      TorveLix.getInstance().await(10000);
      ITorveLix api = TorveLix.getInstance().api();
      String id = api.registerDecorator(new IDecorator() {
      });
      api.deregisterDecorator(id);
      api.captureException(new RuntimeException("one"));
      TorveLixAPI.captureException(new RuntimeException("two"));
      assertTrue(api.version().getClass().getName().startsWith("com.torvelix.agent.AgentImpl"));
      TorveLix.getInstance().info("{} of {}", 1, 2);
      TorveLix.getInstance().close();

      String prefix = "[TorveLix agent] INFO ";
      String[] lines = output.out().split(System.lineSeparator());
      // The tags arrive joined as a=1;b=2, in the insertion order that the LinkedHashMap keeps.
      assertEquals(prefix + "started: name demo, tags a=1;b=2, lambda false", lines[0]);
      assertTrue(lines[1].endsWith(" as " + id));
      assertEquals(prefix + "deregistered decorator " + id + ": removed", lines[2]);
      assertEquals(prefix + "captured exception java.lang.RuntimeException: one", lines[3]);
      assertEquals(prefix + "captured exception java.lang.RuntimeException: two", lines[4]);
      assertEquals(prefix + "1 of 2", lines[5]);
      assertEquals(prefix + "closed", lines[6]);
      assertEquals(7, lines.length);
    }
  }
}
