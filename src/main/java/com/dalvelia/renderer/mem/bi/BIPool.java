/*
 * Shares BIContainer objects among users, keyed by image type and size, and counts consumers so a
 * container leaves the map when its last user releases it. Callers find the shared pool by sending
 * a high-priority synchronous accessBIPool event and reading the "bihandler" entry that BIHandler
 * puts in the result.
 */
package com.dalvelia.renderer.mem.bi;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.EventPriority;
import com.dalvelia.event.IEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BIPool {


  protected final static int accessBIPoolEvent = EventManager.getEventId("accessBIPool");

  /**
   * tries to receive the Mem pool from the current system
   *
   * @param man event manager
   * @return MemPool or null if no pool available
   */
  public static BIPool getMemPool(EventManager man) {
    IEvent access = man.createEvent(BIPool.accessBIPoolEvent);
    access.setDestination(null, "bipool.handler");
    access.setPriority(EventPriority.High);
    return (BIPool) access.sendSync().get(BIHandler.Label);
  }

  private Map<String, BIContainer> pool = new HashMap<String, BIContainer>();

  public BIPool() {
  }

  public synchronized BIContainer access(int width, int height, int type) {
    // The key has the form type_widthxheight, e.g. type 2 at 640 by 480 gives "2_640x480", so only
    // callers asking for the same type and dimensions share a container.
    String key = new StringBuilder().append(type).append("_").append(width).append("x").append(height).toString();
    BIContainer cont = pool.get(key);
    if (cont == null) {
      synchronized (this) {
        cont = pool.get(key);
        if (cont == null) {
          pool.put(key, cont = new BIContainer(key, width, height, type));
        }
      }
    }

    // Every access adds a consumer, including the one that created the container, so each access
    // must be matched by exactly one release.
    cont.addConsumer();

    return cont;
  }

  public synchronized void release(BIContainer cont) {
    int listening = cont.removeConsumer();
    // A count at or below zero means no user remains. The entry is removed, so a later access with
    // the same key builds a fresh container.
    if (listening <= 0) {
      synchronized (this) {
        pool.remove(cont.getKey());
        cont.free();
      }
    }
  }


  public synchronized String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("BIPool\n");
    Iterator<Map.Entry<String, BIContainer>> itr = pool.entrySet().iterator();
    while (itr.hasNext()) {
      Map.Entry<String, BIContainer> entry = itr.next();
      builder.append(new StringBuilder().append("  ").append(entry.getKey()).append(" -> [").append(entry.getValue()).append("]").toString());
    }
    return builder.toString();
  }
}
