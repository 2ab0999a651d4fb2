package com.dalvelia.renderer.mem.bi;

import com.dalvelia.renderer.IFreeable;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds reusable BufferedImages of one type and size, with a count of the consumers sharing it
 * through a BIPool.
 */
public class BIContainer implements IFreeable {
  /**
   * Accesses the BIContainer to be unique within a pool.
   * @param pool pool
   * @param cont current container (null if non avaialable)
   * @param width width
   * @param height height
   * @param type type
   * @return BIContainer access container for the provided dimensions
   */
  public static BIContainer accessContainer(BIPool pool, BIContainer cont, int width, int height, int type) {
    // Locks the pool so that the release of the old container and the access of the new one happen
    // as one step for other pool users.
    synchronized (pool) {
      if (cont != null) {
        // current available
        if (cont.getWidth() != width || cont.getHeight() != height) {
          // new dimension so free old container
          pool.release(cont);
          // Null forces the access below to fetch a container with the new dimensions. Only width
          // and height are compared; type is not.
          cont = null;
        }
      }

      // check if there is an available container
      if (cont == null)
        cont = pool.access(width, height, type);

      return cont;
    }
  }


  /**
   * Releases the container if its dimensions differ from the provided ones.
   * @param pool pool
   * @param cont current container
   * @param width width
   * @param height height
   * @return true if the container was released
   */
  public static boolean freeContainer(BIPool pool, BIContainer cont, int width, int height) {
    if (cont.getWidth() != width || cont.getHeight() != height) {
      synchronized (pool) {
        // new dimension so free old container
        pool.release(cont);
      }
      return true;
    }
    return false;
  }


  private int consumer = 0;
  private String key;
  private int width;
  private int height;
  private int type;
  private List<BufferedImage> imgs = new ArrayList<BufferedImage>();
  /**
   * Index of the top free image in imgs, where -1 means none is free. Slots above pos keep old
   * references until they are overwritten.
   */
  private int pos = -1;

  BIContainer(String key, int width, int height, int type) {
    this.key = key;
    this.width = width;
    this.height = height;
    this.type = type;
  }

  void free() {
    // todo throw away images
  }

  String getKey() {
    return key;
  }

  synchronized  int removeConsumer() {
    consumer --;
    return consumer;
  }

  synchronized void addConsumer() {
    consumer ++;
  }

  public int getWidth() {

    return width;
  }

  public int getHeight() {
    return height;
  }

  /**
   * Pops the most recently freed image, or creates a new one when none is free. Creation runs
   * outside the lock.
   */
  public BufferedImage alloc() {
    BufferedImage img = null;
    synchronized (this) {
      if (pos >= 0) {
        img = imgs.get(pos);
        pos--;
      }
    }

    if (img == null) {
      img = new BufferedImage(width, height, type);
    }

    return img;
  }

  /**
   * Pushes the image back onto the stack. The list grows only when pos passes its size; otherwise
   * an old slot is reused.
   */
  public void free(BufferedImage bi) {
    synchronized (this) {
      pos++;
      if (imgs.size() <= pos) imgs.add(bi);
      else imgs.set(pos, bi);
    }
  }

  public String toString() {
    return new StringBuilder().append("C=").append(consumer).append(" I=").append(imgs.size()).toString();
  }
}
