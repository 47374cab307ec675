package com.torvelix.agent.api;

import com.torvelix.agent.api.logging.ILogger;

/**
 * What the agent hands to the API once it is loaded.
 */
public interface ITorveLixHook {

  /**
   * Get the agent's API.
   * @return the agent's API.
   */
  ITorveLix torveLix();

  /**
   * Get the agent's logger.
   * @return the agent's logger.
   */
  ILogger logger();
}
