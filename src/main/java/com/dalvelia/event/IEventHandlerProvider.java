/*
 * Gives access to a handler; EventManager registers handlers through it.
 */
package com.dalvelia.event;

public interface IEventHandlerProvider<T extends IEventHandler> {
	T getHandler();
}
