package com.torvelix.agent.api;

import com.torvelix.agent.api.decorators.IDecorator;

/**
 * The API that the TorveLix agent offers to the application.
 */
public interface ITorveLix extends AutoCloseable {

  /**
   * Fetch the breakpoints again.
   */
  void updateBreakpoints();

  /**
   * Register a decorator with the agent.
   * @param decorator the decorator to register.
   * @return the id to deregister it with.
   */
  String registerDecorator(IDecorator decorator);

  /**
   * Deregister a decorator.
   * @param id the id that {@link #registerDecorator} returned.
   */
  void deregisterDecorator(String id);

  /**
   * Get the version of the agent.
   * @return the agent's version.
   */
  IVersion version();

  /**
   * Hand an exception to the agent.
   * @param throwable the exception to capture.
   */
  void captureException(Throwable throwable);

  /**
   * The version of the agent.
   */
  interface IVersion {
  }
}
