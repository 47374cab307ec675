package com.torvelix.api;

import com.torvelix.agent.api.ITorveLix;
import com.torvelix.agent.api.ITorveLixHook;
import com.torvelix.agent.api.logging.ILogger;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;

/**
 * Singleton that loads the agent into this JVM and exposes its API and logger. Service and logger
 * fields stay null until the agent hook is linked.
 */
public class TorveLix implements AutoCloseable {

  private static Level LEVEL;
  private static TorveLix NERD_VISION;

  Object torveLixService;
  private Object torveLixLogger;

  private Object loggerProxy;

  Object torveLixApi;

  /**
   * Return an instance of the TorveLix class.
   * @return The TorveLix class.
   */
  public static TorveLix getInstance() {
    if (NERD_VISION != null) {
      return NERD_VISION;
    }
    NERD_VISION = new TorveLix();
    return NERD_VISION;
  }

  /**
   * Lambda should be used for AWS Lambda instances.
   * Use this method to start TorveLix instead of <br>
   * {@link TorveLix#start}.
   */
  public static void lambda() {
    lambda(null);
  }

  public static void lambda(String apikey) {
    lambda(apikey, null);
  }

  public static void lambda(String apikey, String name) {
    lambda(apikey, name, null);
  }

  public static void lambda(String apikey, String name, Map<String, String> tags) {
    getInstance().startTorveLix(apikey, name, tags, true);
  }

  /**
   * Start TorveLix. This will load the agent, start up the agent service, and obtain the API
   * interface. Should be called by users once.
   */
  public static void start() {
    start(null);
  }

  public static void start(String apikey) {
    start(apikey, null);
  }

  public static void start(String apikey, String name) {
    start(apikey, name, null);
  }

  public static void start(String apikey, String name, Map<String, String> tags) {
    getInstance().startTorveLix(apikey, name, tags, false);
  }

  public void startTorveLix(String apikey, String name, Map<String, String> tags,
                              boolean lambdaMode) {
    // Only the first start that links the service loads the agent. Later calls return early, and
    // in lambda mode they refresh breakpoints instead.
    if (torveLixService != null) {
      if (lambdaMode) {
        //the torvelix agent is already loaded, so just refresh the breakpoints
        invokeUpdate();
      }
      return;
    }
    try {
      Map<String, Object> config = new HashMap<>();
      putIfNotNull(config, "api.key", apikey);
      putIfNotNull(config, "name", name);
      putIfNotNull(config, "tags", tagsToString(tags));
      // The lambda key is always present as "true" or "false". The other keys are present only
      // when their value is non-null.
      config.put("lambda", String.valueOf(lambdaMode));
      loadAgent(config);
      // This runs only if loadAgent did not throw. Any failure is logged and not rethrown.
      loadApi();
    } catch (Throwable t) {
      error("Unable to link nerd.vision proxy service.", t);
    }
  }

  void loadApi() {
    if (torveLixService != null) {
      return;
    }
    try {
      // The agent class is looked up by name. A null hook leaves the service unset, so api() and
      // await() retry later.
      Class<?> aClass = Class.forName("com.torvelix.agent.AgentImpl");
      Method loadMethod = aClass.getDeclaredMethod("loadTorveLixAPI");
      Object hook = loadMethod.invoke(null);
      if (hook != null) {
        setProxyService(hook);
      }
    } catch (Exception e) {
      error("Unable to link nerd.vision proxy service.", e);
    }
  }

  private void invokeUpdate() {
    if (torveLixService != null) {
      TorveLixAPI.getInstance().updateBreakpoints();
    }
  }

  void setProxyService(Object obj) {
    ITorveLixHook hook = (ITorveLixHook) obj;
    torveLixService = hook.torveLix();
    torveLixLogger = hook.logger();
  }

  void loadAgent(Map<String, Object> config) throws Throwable {
    INVLoader loader = getLoader();
    String pid = getPid();
    loader.load(pid, config);
  }

  INVLoader getLoader() throws Throwable {
    // NV_LOADER takes precedence over the nv.loader property. Without either,
    // com.torvelix.api.NVLoader is used.
    String property = System.getProperty("nv.loader", "com.torvelix.api.NVLoader");
    String env = System.getenv("NV_LOADER");
    String loader;
    if (env != null) {
      loader = env;
    } else {
      loader = property;
    }
    Class<?> aClass = Class.forName(loader);
    Constructor<?> constructor = aClass.getConstructor();
    return (INVLoader) constructor.newInstance();
  }

  String getPid() {
    // The name has the form pid@host on common JVMs, so 1234@box gives 1234. Without an '@',
    // indexOf is -1 and substring throws.
    String nameOfRunningVM = ManagementFactory.getRuntimeMXBean().getName();
    return nameOfRunningVM.substring(0, nameOfRunningVM.indexOf('@'));
  }

  /**
   * Joins entries in map iteration order, so {a=1, b=2} gives a=1;b=2 with no trailing ';'. An
   * empty map gives an empty string.
   */
  String tagsToString(Map<String, String> tags) {
    if (tags == null) {
      return null;
    }
    StringBuilder stringBuilder = new StringBuilder();
    int size = tags.size();
    int count = 0;
    for (Map.Entry<String, String> entry : tags.entrySet()) {
      count += 1;
      String key = entry.getKey();
      String value = entry.getValue();
      stringBuilder.append(key).append("=").append(value);
      if (size != count) {
        stringBuilder.append(";");
      }
    }
    return stringBuilder.toString();
  }

  void putIfNotNull(Map<String, Object> map, String key, String value) {
    if (value != null) {
      map.put(key, value);
    }
  }

  @Override
  public void close() throws Exception {
    if (torveLixService != null) {
      ((ITorveLix) torveLixService).close();
    }
  }

  /**
   * Get an instance of the TorveLixApi.
   * @param <T> The type of the actual API.
   * @return an instance of {@link com.torvelix.agent.api.ITorveLix}
   */
  public <T> T api() {
    // Retries linking on every call, so the API becomes available once the agent hook appears.
    loadApi();
    if (torveLixService == null) {
      throw new IllegalStateException("Must start TorveLix first!");
    }
    if (torveLixApi == null) {
      // Created once and cached, so repeated calls return the same wrapper.
      torveLixApi = new TorveLixImpl(torveLixService);
    }
    return (T) torveLixApi;
  }

  /**
   * Wait indefinitely for the API to load.
   */
  public void await() {
    this.await(-1);
  }

  /**
   * Wait for `timeout` milliseconds for the API to load.
   * @param timeout the time to wait for the API to be loaded.
   */
  public void await(long timeout) {
    long start = System.currentTimeMillis();
    // Polls once a second, and -1 means no limit. The timeout is checked before sleeping, so 0
    // throws after the first failed attempt. An interrupt is logged and polling continues.
    while (torveLixService == null) {
      loadApi();
      if (timeout != -1) {
        if ((System.currentTimeMillis() - start) >= timeout) {
          throw new RuntimeException("Timed out waiting for TorveLix API.");
        }
      }
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        error("API is not loaded yet", e);
      }
    }
  }

  private <T> T logger() {
    // Built only once the agent logger exists. Until then, logging falls back to the console
    // through log().
    if (loggerProxy == null && torveLixLogger != null) {
      loggerProxy = new Logger(torveLixLogger);
    }
    return (T) loggerProxy;
  }

  /**
   * Log message at `INFO` level
   * @param message the message to log.
   * @param args the parameters for the string substitution.
   */
  public void info(String message, Object... args) {
    ILogger logger = logger();
    if (logger != null) {
      logger.info(message, args);
      return;
    }
    log(Level.INFO, message, args);
  }


  /**
   * Log message at `DEBUG` level.
   * @param message the message to log.
   * @param args the parameters for the string substitution.
   */
  public void debug(String message, Object... args) {
    ILogger logger = logger();
    if (logger != null) {
      logger.debug(message, args);
      return;
    }
    log(Level.FINEST, message, args);
  }

  /**
   * Log message at `ERROR` level. If an exception is last argument. We assume that you actually
   * wanted to log that.
   * @param message the message to log.
   * @param args the parameters for the string substitution.
   */
  public void error(String message, Object... args) {
    ILogger logger = logger();
    if (logger != null) {
      logger.error(message, args);
      return;
    }
    log(Level.SEVERE, message, args);
  }

  private Level logLevel() {
    // Resolved once and cached for the process. NV_LOGGING_LEVEL overrides nv.logging.level, and
    // the default is OFF.
    if (LEVEL != null) {
      return LEVEL;
    }
    String property = System.getProperty("nv.logging.level", "OFF");
    String envVal = System.getenv("NV_LOGGING_LEVEL");
    if (envVal != null) {
      LEVEL = parseLogLevel(envVal);
    } else {
      LEVEL = parseLogLevel(property);
    }
    return LEVEL;
  }

  Level parseLogLevel(String str) {
    // Accepts debug, trace, warn and error plus any java.util.logging level name. Other names make
    // Level.parse throw IllegalArgumentException.
    if (str.equalsIgnoreCase("debug") || str.equalsIgnoreCase("trace")) {
      return Level.FINEST;
    }
    if (str.equalsIgnoreCase("warn")) {
      return Level.WARNING;
    }
    if (str.equalsIgnoreCase("error")) {
      return Level.SEVERE;
    }
    return Level.parse(str.toUpperCase(Locale.ROOT));
  }

  private void log(Level level, String message, Object[] args) {
    Level configuredLevel = logLevel();
    // OFF has the highest intValue, so nothing prints unless a level is configured.
    if (level.intValue() >= configuredLevel.intValue()) {
      if (args.length != 0) {
        Object lastArg = args[args.length - 1];
        Object[] msgArgs;
        Throwable msgT = null;
        // A trailing Throwable fills no placeholder. The message goes to stderr, followed by its
        // stack trace.
        if (lastArg instanceof Throwable) {
          msgArgs = new Object[args.length - 1];
          msgT = (Throwable) lastArg;
          System.arraycopy(args, 0, msgArgs, 0, args.length - 1);
        } else {
          msgArgs = args;
        }
        String logMsg = message;
        for (Object msgArg : msgArgs) {
          // Each arg fills the next {} in order, and quoteReplacement keeps $ and \ literal. Args
          // beyond the number of {} are dropped.
          logMsg = logMsg.replaceFirst("\\{\\}", Matcher.quoteReplacement(String.valueOf(msgArg)));
        }
        if (msgT != null) {
          System.err.println(logMsg);
          msgT.printStackTrace(System.err);
        } else {
          System.out.println(logMsg);
        }
      } else {
        // With no args, the message prints unchanged, including any {}.
        System.out.println(message);
      }
    }
  }
}
