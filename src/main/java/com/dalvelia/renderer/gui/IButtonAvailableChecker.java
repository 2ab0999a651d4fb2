/*
 * Decides from context menu info whether a button is offered.
 */
package com.dalvelia.renderer.gui;

import com.dalvelia.renderer.ContextMenuInfo;

public interface IButtonAvailableChecker{
	public boolean isAvailable(ContextMenuInfo menInfo);
}
