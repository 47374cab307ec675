/*
 * A plain stand-in for the TorveLix agent. The real agent is another program, its maker's, that
 * talks to the TorveLix service; this one has no server and no instrumentation. It keeps the
 * config it was handed and logs what the API hands it, so that the library can be run and tested.
 * Built by the pom into target/torvelix-agent.jar (Agent-Class: com.torvelix.agent.AgentImpl).
 */
package com.torvelix.agent;

import com.torvelix.agent.api.ITorveLix;
import com.torvelix.agent.api.ITorveLixHook;
import com.torvelix.agent.api.decorators.IDecorator;
import com.torvelix.agent.api.logging.ILogger;

import java.io.PrintStream;
import java.lang.instrument.Instrumentation;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AgentImpl implements ITorveLix, ITorveLixHook, ILogger {

  private static volatile AgentImpl agent;

  private final Map<String, String> config = new HashMap<>();
  private final Map<String, IDecorator> decorators = new ConcurrentHashMap<>();
  private final AtomicInteger lastId = new AtomicInteger();

  /**
   * Load the agent: the argument holds the config, one `key=value` entry a line.
   */
  public static void agentmain(String argument, Instrumentation instrumentation) {
    AgentImpl loaded = new AgentImpl();
    for (String entry : String.valueOf(argument).split("\n")) {
      int at = entry.indexOf('=');
      if (at > 0) {
        loaded.config.put(entry.substring(0, at), entry.substring(at + 1));
      }
    }
    loaded.info("started: name {}, tags {}, lambda {}",
        loaded.config.get("name"), loaded.config.get("tags"), loaded.config.get("lambda"));
    agent = loaded;
  }

  /**
   * Read by the library through reflection.
   * @return null until the agent is loaded, then its hook.
   */
  public static ITorveLixHook loadTorveLixAPI() {
    return agent;
  }

  @Override
  public ITorveLix torveLix() {
    return this;
  }

  @Override
  public ILogger logger() {
    return this;
  }

  @Override
  public void updateBreakpoints() {
    // Only logs here and fetches nothing, though the interface says this fetches the breakpoints
    // again.
    info("updating breakpoints");
  }

  @Override
  public String registerDecorator(IDecorator decorator) {
    String id = "decorator-" + lastId.incrementAndGet();
    decorators.put(id, decorator);
    info("registered decorator {} as {}", decorator, id);
    return id;
  }

  @Override
  public void deregisterDecorator(String id) {
    info("deregistered decorator {}: {}", id, decorators.remove(id) != null ? "removed" : "not found");
  }

  @Override
  public IVersion version() {
    return new IVersion() {
      @Override
      public String toString() {
        return "TorveLix agent stand-in";
      }
    };
  }

  @Override
  public void captureException(Throwable throwable) {
    info("captured exception {}", String.valueOf(throwable));
  }

  @Override
  public void close() {
    info("closed");
  }

  @Override
  public void info(String message, Object... args) {
    print(System.out, "INFO", message, args);
  }

  @Override
  public void debug(String message, Object... args) {
    print(System.out, "DEBUG", message, args);
  }

  @Override
  public void error(String message, Object... args) {
    print(System.err, "ERROR", message, args);
  }

  private static void print(PrintStream out, String level, String message, Object[] args) {
    int count = args.length;
    Throwable thrown = null;
    if (count > 0 && args[count - 1] instanceof Throwable) {
      thrown = (Throwable) args[--count];
    }
    StringBuilder line = new StringBuilder("[TorveLix agent] ").append(level).append(' ');
    int from = 0;
    for (int i = 0, at; i < count && (at = message.indexOf("{}", from)) >= 0; i++, from = at + 2) {
      line.append(message, from, at).append(args[i]);
    }
    out.println(line.append(message.substring(from)));
    if (thrown != null) {
      thrown.printStackTrace(out);
    }
  }
}
