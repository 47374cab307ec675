/*
 * Implementations are chosen by class name, built with a no-argument constructor, then given the
 * process id and config.
 */
package com.torvelix.api;

import java.util.Map;

public interface INVLoader {

  void load(String pid, Map<String, Object> config) throws Throwable;

}
