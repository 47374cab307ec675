package com.torvelix.agent.api.decorators;

/**
 * A decorator that the application registers with the agent.
 */
public interface IDecorator {
}
