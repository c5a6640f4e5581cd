/*
 * Each timer run reloads the attribute with a "Complete" update of the request; on success it
 * fires an "allAlerts" event from the previous snapshot to a fresh duplicate.
 */
package com.hp.webapp.tablerock.devkit;

import java.util.TimerTask;

public class PollingTimerTask extends TimerTask implements IDevKitConstants
{
	Attribute m_curAttribute;
	/**
	 * Null until the first successful run, so the first event's old value is null.
	 */
	Attribute m_oldAttribute;
	String    m_request;

	public PollingTimerTask(String request, Attribute curAttribute) 
	{
		m_curAttribute = curAttribute;
		m_request      = request;
    }

	public void run()
	{
		if(m_curAttribute.update("Complete", m_request))
		{
			Attribute newAttribute = m_curAttribute.duplicate();
			m_curAttribute.fireElementChangeEvent("allAlerts", m_oldAttribute, newAttribute);
			m_oldAttribute = newAttribute;
		}
	}
}
