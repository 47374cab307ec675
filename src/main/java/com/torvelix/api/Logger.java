package com.torvelix.api;

import com.torvelix.agent.api.logging.ILogger;

/**
 * This logger is a passthrough logger because if we call this directly in the API,
 * this class may not exist. In that case we use the SysOut logger in the API.
 */
class Logger implements ILogger {

  private final ILogger torveLixLogger;

  /**
   * Takes Object so TorveLix can hold the agent logger untyped. The cast throws ClassCastException
   * if the object is not an ILogger.
   */
  public Logger(Object torveLixLogger) {
    this.torveLixLogger = (ILogger) torveLixLogger;
  }

  @Override
  public void info(String message, Object... args) {
    torveLixLogger.info(message, args);
  }

  @Override
  public void debug(String message, Object... args) {
    torveLixLogger.debug(message, args);
  }

  @Override
  public void error(String message, Object... args) {
    torveLixLogger.error(message, args);
  }
}
