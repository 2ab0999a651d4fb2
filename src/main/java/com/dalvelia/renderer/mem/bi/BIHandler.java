/*
 * Event handler that owns one BIPool and hands it out. An accessBIPool event that comes with a
 * result object gets the pool stored under the "bihandler" label, which BIPool.getMemPool reads
 * back. Undo events do nothing, and no access control is provided.
 */
package com.dalvelia.renderer.mem.bi;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IDiscardControl;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IEventHandler;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;

public class BIHandler implements IEventHandler {

  protected final static int accessBIPoolEvent = EventManager.getEventId("accessBIPool");
  final protected static String Label = "bihandler";

  protected BIPool pool = new BIPool();

  public void handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
    if (event.getEventId() == BIHandler.accessBIPoolEvent && result != null) {
      result.put(Label, pool);
    }
  }

  public void handleUndoEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
  }

  public IDiscardControl provideAccessControl() {
    return null;
  }
}
