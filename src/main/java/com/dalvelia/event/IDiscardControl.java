/*
 * Empty type; Host's provideAccessControl returns it, as null.
 */
package com.dalvelia.event;

public interface IDiscardControl {
}
