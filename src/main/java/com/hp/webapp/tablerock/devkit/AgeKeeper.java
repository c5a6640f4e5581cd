package com.hp.webapp.tablerock.devkit;

/**
 * Base of the objects whose last use is kept, such as a Device.
 */
public class AgeKeeper
{
    /**
     * time of last use, in milliseconds
     */
    protected long m_lastUsed = System.currentTimeMillis();

    /**
     * Method touch, records that the object is in use now.
     */
    public void touch()
    {
        // Wall-clock time, so a change of the system clock shifts the recorded age.
        m_lastUsed = System.currentTimeMillis();
    }
}
