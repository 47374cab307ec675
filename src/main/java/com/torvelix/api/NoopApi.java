/*
 * Returned by TorveLixAPI.getInstance when TorveLix has not been started, so each API call does
 * nothing.
 */
package com.torvelix.api;

import com.torvelix.agent.api.ITorveLix;
import com.torvelix.agent.api.decorators.IDecorator;

public class NoopApi implements ITorveLix {

  @Override
  public void updateBreakpoints() {

  }

  @Override
  public String registerDecorator(IDecorator decorator) {
    // Callers get null instead of a decorator id.
    return null;
  }

  @Override
  public void deregisterDecorator(String id) {

  }

  @Override
  public IVersion version() {
    // No version is available here, so callers must handle null.
    return null;
  }

  @Override
  public void captureException(Throwable throwable) {

  }

  @Override
  public void close() throws Exception {

  }
}
