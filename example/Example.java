/*
 * Starts the TorveLix agent with an API key, an app name and ordered tags, waits for it, then uses
 * the agent API once from end to end: version, decorator registration, exception capture, a
 * formatted log line, deregistration and close.
 */
import com.torvelix.agent.api.ITorveLix;
import com.torvelix.agent.api.decorators.IDecorator;
import com.torvelix.api.TorveLix;
import com.torvelix.api.TorveLixAPI;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An application that uses the TorveLix API: see the README for the command that runs it.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    Map<String, String> tags = new LinkedHashMap<>();
    tags.put("env", "demo");
    tags.put("team", "core");
    TorveLix.start("my-api-key", "example", tags);
    TorveLix torveLix = TorveLix.getInstance();
    // Waits for the agent, with a bound of 10000, before any API call is made.
    torveLix.await(10000);

    ITorveLix api = TorveLixAPI.getInstance();
    System.out.println("agent version: " + api.version());
    String id = api.registerDecorator(new IDecorator() {
    });
    try {
      Integer.parseInt("not a number");
    } catch (NumberFormatException e) {
      TorveLixAPI.captureException(e);
    }
    torveLix.info("handled {} of {} requests", 41, 42);
    api.deregisterDecorator(id);
    torveLix.close();
  }
}
