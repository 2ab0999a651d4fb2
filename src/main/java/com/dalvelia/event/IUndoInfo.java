/*
 * Empty type that event handlers receive with each event.
 */
package com.dalvelia.event;

public interface IUndoInfo {
}
