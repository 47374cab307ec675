package com.torvelix.agent.api.logging;

/**
 * A logger; each `{}` in a message takes the next argument.
 */
public interface ILogger {

  /**
   * Placeholders fill in order: "{} of {}" with 1, 2 gives "1 of 2".
   */
  void info(String message, Object... args);

  void debug(String message, Object... args);

  void error(String message, Object... args);
}
