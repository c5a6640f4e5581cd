package com.hp.webapp.tablerock.devkit;

/**
 * Loads a device on a thread of its own, for devices whose manifest says DeviceThreaded=true.
 */
public class DeviceThread implements Runnable
{
    protected Device m_device;
    protected Thread m_thread;

    /**
     * Constructor.
     *
     * @param device the device to load
     */
    public DeviceThread(Device device)
    {
        m_device = device;
    }

    /**
     * Method start, runs the device's ParseLoad on a new thread unless a load is still running.
     * A Thread runs only once, so each load gets a new one.
     */
    public synchronized void start()
    {
        // Synchronized so two callers cannot both see no live thread and start two loads. A start
        // while a load runs is dropped, not queued.
        if(m_thread == null || !m_thread.isAlive())
        {
            m_thread = new Thread(this);
            m_thread.start();
        }
    }

    /**
     * Method run
     */
    public void run()
    {
        m_device.ParseLoad();
    }
}
