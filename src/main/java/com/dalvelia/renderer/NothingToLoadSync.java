/*
 * Shared ILoadCompletedSync for when nothing is pending: waitForCompletion returns true at once
 * without blocking.
 */
package com.dalvelia.renderer;

public class NothingToLoadSync implements ILoadCompletedSync
{
    protected final static NothingToLoadSync instance = new NothingToLoadSync();
    
    public static NothingToLoadSync getInstance()
    {
        return instance;
    }
    
    @Override
    public boolean waitForCompletion()
    {
        return true;
    }
    
}
