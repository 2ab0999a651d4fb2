/*
 * Tracks, in one byte of flags, whether a buffer is held for update, held for paint, or marked to
 * keep. Dropping the last of the two holds calls release() unless the keep flag is set, and
 * clearing keep with no hold left releases at once. Every public mutator synchronizes on the
 * instance, so reserve and release calls from different threads share one consistent state.
 */
package com.dalvelia.renderer.mem;

public class MemProtector {
  // keep bit
  private static final int MemKeepBit = 0x01;
  private static final int MemInUseUBit = 0x02;
  private static final int MemInUsePBit = 0x04;

  private byte memState = 0;

  public synchronized void reserveUpdate() {
    memState |= MemInUseUBit;
  }

  public synchronized void releaseUpdate() {
    memState &= ~MemInUseUBit;
    // Keep wins over in-use, so with keep set the buffer survives both holds ending until
    // keepBuffer(false) is called.
    if (isKeep()) return;
    if (!isInUse())
      release();
  }

  public synchronized void reservePaint() {
    memState |= MemInUsePBit;
  }

  public synchronized void releasePaint() {
    memState &= ~MemInUsePBit;
    if (isKeep()) return;
    if (!isInUse())
      release();
  }

  public synchronized void keepBuffer(boolean keep) {
    if (keep)
      memState |= MemKeepBit;
    else {
      memState &= ~MemKeepBit;
      if (!isInUse())
        release();
    }
  }

  private boolean isInUse() {
    if ((memState & (MemInUseUBit | MemInUsePBit)) != 0) return true;
    return false;
  }

  private boolean isKeep() {
    if ((memState & MemKeepBit) != 0) return true;
    return false;
  }

  protected void release() {
    // Reached only when neither hold bit is set and keep is clear, so zeroing the byte loses no
    // live flag.
    memState = 0;
  }

  public String toString() {
    return new StringBuilder().append("BA").append(hashCode()).append(" ").append(isInUse() ? "U" : "u").append(isKeep() ? "K" : "k").toString();
  }
}
