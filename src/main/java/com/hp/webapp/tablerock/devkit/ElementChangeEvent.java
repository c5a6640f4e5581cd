package com.hp.webapp.tablerock.devkit;

import java.util.EventObject;

/**
 * Tells a listener which element changed, and its old and new values.
 */
public class ElementChangeEvent extends EventObject
{
    protected String m_elemName;
    protected Object m_oldValue;
    protected Object m_newValue;

    /**
     * Constructor.
     *
     * @param source the object that fired the event
     * @param name the name of the element that changed
     * @param oldValue the previous value
     * @param newValue the new value
     */
    public ElementChangeEvent(Object source, String name, Object oldValue, Object newValue)
    {
        // EventObject throws IllegalArgumentException when source is null.
        super(source);
        m_elemName = name;
        // The values are kept by reference, so a mutable value that changes later shows the change
        // here too.
        m_oldValue = oldValue;
        m_newValue = newValue;
    }

    /**
     * @return String the name of the element that changed
     */
    public String getElemName()
    {
        return m_elemName;
    }

    /**
     * @return Object the previous value
     */
    public Object getOldValue()
    {
        return m_oldValue;
    }

    /**
     * @return Object the new value
     */
    public Object getNewValue()
    {
        return m_newValue;
    }
}
