/*
 * Wraps the agent's service object, which TorveLix.api passes as a plain Object, and forwards
 * every ITorveLix call to it unchanged.
 */
package com.torvelix.api;

import com.torvelix.agent.api.ITorveLix;
import com.torvelix.agent.api.decorators.IDecorator;

class TorveLixImpl implements ITorveLix {

  private final ITorveLix proxy;

  public TorveLixImpl(Object proxy) {
    // The cast makes a wrong service type fail here with ClassCastException rather than on the
    // first forwarded call.
    this.proxy = (ITorveLix) proxy;
  }

  @Override
  public void updateBreakpoints() {
    proxy.updateBreakpoints();
  }

  @Override
  public void close() throws Exception {
    proxy.close();
  }

  @Override
  public String registerDecorator(IDecorator decorator) {
    return proxy.registerDecorator(decorator);
  }

  @Override
  public void deregisterDecorator(String id) {
    proxy.deregisterDecorator(id);
  }

  @Override
  public void captureException(Throwable t) {
    proxy.captureException(t);
  }

  @Override
  public IVersion version() {
    return proxy.version();
  }
}
