package com.hp.webapp.tablerock.devkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class handles the listener notification related activities.
 * It is factored out so that various subclasses of Attribute can share the same functionality and keep track of the listeners.
 * Only copying the internal m_listeners hash is synchronized; other accesses are expected to be serialized by the caller.
 */
public class ElementChangeHandler implements Cloneable {
    /**
     * Keys are listeners; values are the sets of element names each listener follows.
     */
    protected HashMap m_listeners = new HashMap();

    /**
     * Method addElementChangeListener, adds a listener to the listener list
     *
     * @param listener The object that is to listen to changes
     * @param elementNames the name of the element or elements that the client is interested in receiving change notification for.
     * If set is null or the empty set an ElementChangeListenerException is thrown.
     * @return Map always null
     */
    public Map addElementChangeListener(ElementChangeListener listener, Set elementNames)
            throws ElementChangeListenerException
    {
        // A null or empty set throws. Adding a listener again merges the new names into its
        // existing set.
        if(null != elementNames && ! elementNames.isEmpty())
        {
            if(m_listeners.containsKey(listener) == true)
            {
                Set listeningSet = (Set) m_listeners.get(listener);
                listeningSet.addAll(elementNames);
            }
            else
            {
                // The names are copied, so later changes to the caller's set do not affect the
                // registration.
                HashSet namesSet = new HashSet(elementNames);
                m_listeners.put(listener, namesSet);
            }
        }
        else
        {
            throw (new ElementChangeListenerException("No Element Names Given"));
        }

        return null;
    }

    /**
     * Method removeElementChangeListener, removes a listener from the listener list.
     * Will remove the listener independent of elementNames
     *
     * @param listener
     */
    public boolean removeElementChangeListener(ElementChangeListener listener)
    {
        Set names = (Set)m_listeners.remove(listener);
        if( null != names)
        {
            names.clear();
        }

        // Returns whether any listener remains.
        return !m_listeners.isEmpty();
    }

    /**
     * Method removeElementChangeListener, removes the listener from the listener list for the given elements only.
     *
     * @param listener
     * @param elementNames
     */
    public boolean removeElementChangeListener(ElementChangeListener listener, Set elementNames)
    {
        Set listenerSet = (Set)m_listeners.get(listener);
        if(null != listenerSet)
        {
            listenerSet.removeAll(elementNames);
            if(listenerSet.isEmpty())
            {
                // A listener left with no names is dropped entirely.
                m_listeners.remove(listener);
            }
        }

        return !m_listeners.isEmpty();
    }

    /**
     * Method getListeners
     *
     * @return HashMap
     */
    public HashMap getListeners()
    {
        // HashMap.clone is shallow, so the returned map shares the name sets.
        HashMap clonedList = null;
        synchronized(this)
        {
            clonedList = (HashMap)m_listeners.clone();
        }

        return clonedList;
    }

    /**
     * Method hasListeners
     *
     * @return boolean
     */
    public boolean hasListeners()
    {
        return !m_listeners.isEmpty();
    }

    /**
     * Method isListener
     *
     * @param listener
     *
     * @return boolean
     */
    public boolean isListener(ElementChangeListener listener)
    {
        return m_listeners.containsKey(listener);
    }

    /**
     * Method fireElementChangeEvent, fires an event changed event to all registered listeners.
     *
     * @param name the name of the element that has just changed
     * @param oldValue the previous element value
     * @param newValue the new element value
     */
    public void fireElementChangeEvent( String name , Object oldValue , Object newValue )
    {
        //create the event object
        ElementChangeEvent event = new ElementChangeEvent( this , name , oldValue , newValue ) ;
        HashMap listenerMap;
        synchronized(this)
        {
            // Iterating a snapshot lets listeners add or remove themselves during notification
            // without changing the map being iterated.
            listenerMap = (HashMap) m_listeners.clone();
        }
        //notify all objects now when data changes
        Iterator iter = listenerMap.keySet().iterator();
        Set elementSet = null;

        while(iter.hasNext())
        {
            //get next listener
            ElementChangeListener listener = (ElementChangeListener) iter.next();
            //broadcast the event to listener objects
            elementSet = (Set) listenerMap.get(listener);
            // Only listeners registered for this element name are called.
            if(elementSet.contains(name))
            {
                listener.elementChange(event);
            }
        }
    }
}
