package com.torvelix.api;

import net.bytebuddy.agent.ByteBuddyAgent;

import java.io.File;
import java.util.Map;

/**
 * The default loader: attaches the TorveLix agent jar, named by the system property
 * `nv.agent.path` (env `NV_AGENT_PATH` wins), to the JVM with the given pid.
 */
public class NVLoader implements INVLoader {

  /**
   * Attach the agent and hand it the config as its argument: one `key=value` entry a line.
   * @param pid the pid of the JVM to load the agent into.
   * @param config the agent's config.
   * @throws IllegalStateException when no agent path is set.
   */
  @Override
  public void load(String pid, Map<String, Object> config) throws Throwable {
    String property = System.getProperty("nv.agent.path");
    String env = System.getenv("NV_AGENT_PATH");
    // The environment variable wins when both are set.
    String path = env != null ? env : property;
    if (path == null) {
      throw new IllegalStateException(
          "No TorveLix agent: set nv.agent.path (env NV_AGENT_PATH) to the agent jar.");
    }
    // Every entry, the last too, ends in a newline: tags a=1;b=2 gives "tags=a=1;b=2\n". Only the
    // first '=' splits a line, so values may hold '='.
    StringBuilder argument = new StringBuilder();
    for (Map.Entry<String, Object> entry : config.entrySet()) {
      argument.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
    }
    // The argument reaches the agent's agentmain.
    ByteBuddyAgent.attach(new File(path), pid, argument.toString());
  }
}
