/*
 * Reads the rendition.useLocalManipulation config flag once, on the first call to useLocalMani,
 * and caches it. Double-checked locking on a volatile flag keeps the lookup to one thread. A
 * lookup that throws leaves the flag false.
 */
package com.dalvelia.renderer;

import com.dalvelia.config.ConfigAccess;

public class LocalManipulation 
{
    private static volatile boolean initialized = false;
    private static boolean useLocalMani;

    protected static void initialize()
    {
        if (initialized)
            return;
        // initialized is written last, after useLocalMani, so the volatile write publishes the
        // flag to threads taking the unlocked fast path.
        synchronized(RenderingContent.class)
        {
            if (initialized)
                return;
            try
            {
                useLocalMani = "true".equals(ConfigAccess.getConfig().getString("rendition.useLocalManipulation")); 
            } 
            catch (Throwable th)
            {
                System.out.println("Local manipulation not configured.");
            }        
            initialized = true;                
        }
    }

    public static boolean useLocalMani()
    {
        initialize();
        return useLocalMani;
    }
}
