package com.hp.webapp.tablerock.devkit;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Base of the device's attributes. An attribute keeps its elements in a tree of names to values
 * and tells its listeners when one of them is set. Names beginning with ":::" are internal
 * elements, which each kind of attribute handles itself.
 */
public abstract class Attribute
{
    /**
     * element names to values
     */
    protected TreeMap m_Tree;
    protected Device m_device;
    protected String m_updateTarget;
    protected String m_fullRequest;
    protected String m_lastError;
    /**
     * Each attribute, copies included, gets its own handler, so listeners are never shared between
     * attributes.
     */
    protected ElementChangeHandler m_handler;

    /**
     * Constructor, with an empty tree.
     */
    public Attribute()
    {
        m_Tree = new TreeMap();
        m_handler = new ElementChangeHandler();
    }

    /**
     * Copy constructor. The listeners are not copied.
     *
     * @param source the attribute to copy
     */
    public Attribute(Attribute source)
    {
        // TreeMap.clone is shallow: puts and removes on the copy leave the source's tree alone,
        // but both hold the same value objects.
        m_Tree = (TreeMap) source.m_Tree.clone();
        m_device = source.m_device;
        m_updateTarget = source.m_updateTarget;
        m_fullRequest = source.m_fullRequest;
        m_lastError = source.m_lastError;
        // A fresh handler means the source's listeners hear nothing of changes made to the copy.
        m_handler = new ElementChangeHandler();
    }

    /**
     * Method update, reloads the elements.
     *
     * @param cmd "Complete" to clear the elements first
     * @param target what to load, or a key naming it
     * @return boolean true when the load succeeded
     */
    public abstract boolean update(String cmd, String target);

    /**
     * Method duplicate
     *
     * @return Attribute a copy of this attribute
     */
    public abstract Attribute duplicate();

    /**
     * Method getElement
     *
     * @param name the element's name
     * @return Object its value, or null
     */
    public Object getElement(String name)
    {
        // A null name throws NullPointerException. Names with the ":::" prefix never reach the
        // tree here, though the name iterators and getNextElement read the tree directly.
        if(name.startsWith(":::"))
        {
            return getInternalElement(name);
        }
        return getContainerElement(name);
    }

    /**
     * Method setElement, sets an element and tells the listeners of that element.
     *
     * @param name the element's name
     * @param value its new value
     */
    public void setElement(String name, Object value)
    {
        if(name.startsWith(":::"))
        {
            setInternalElement(name, value);
        }
        else
        {
            setContainerElement(name, value);
        }
    }

    /**
     * Method getContainerElement, what getElement gives for a name that is not internal.
     *
     * @param name the element's name
     * @return Object its value, or null
     */
    public Object getContainerElement(String name)
    {
        return m_Tree.get(name);
    }

    /**
     * Method setContainerElement, what setElement does for a name that is not internal: sets the
     * element and tells the listeners of that element.
     *
     * @param name the element's name
     * @param value its new value
     */
    public void setContainerElement(String name, Object value)
    {
        // The event fires even when the value is unchanged. A null old value cannot tell a new
        // element from one that held null.
        Object oldValue = m_Tree.put(name, value);
        fireElementChangeEvent(name, oldValue, value);
    }

    /**
     * The base attribute knows no internal elements.
     */
    protected Object getInternalElement(String name)
    {
        return null;
    }

    /**
     * The base attribute knows no internal elements.
     */
    protected void setInternalElement(String name, Object value)
    {
    }

    /**
     * Method setMultipleElements, sets each entry of the map.
     *
     * @param elements names to values
     * @return boolean true when they were set
     */
    public boolean setMultipleElements(Map elements)
    {
        // Each entry fires its own event, in the map's iteration order. A key that is not a String
        // throws ClassCastException, and the entries set before it stay set.
        for(Iterator it = elements.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            setElement((String) entry.getKey(), entry.getValue());
        }
        return true;
    }

    /**
     * Method getNextElement
     *
     * @param name an element's name
     * @return Object[] the name that follows it and that name's value, or null after the last
     */
    public Object[] getNextElement(String name)
    {
        // higherKey gives the next name strictly after the given one in tree order, so the given
        // name need not exist. Feeding each returned name back in walks every later element.
        Object next = m_Tree.higherKey(name);
        if(next == null)
        {
            return null;
        }
        return new Object[] {next, m_Tree.get(next)};
    }

    /**
     * Method getDynElement
     *
     * @param name the element's name
     * @param service the service that the element belongs to
     * @return Object its value
     */
    public Object getDynElement(String name, String service)
    {
        return m_Tree.get(name);
    }

    /**
     * Method getNameIterator
     *
     * @param partial the start of the names wanted, or null for all
     * @return Iterator over the element names that start with partial
     */
    public Iterator getNameIterator(String partial)
    {
        // The iterator walks the tree's live key set, so removing through it deletes the element
        // without telling any listener.
        return new NameIterator(partial, m_Tree.keySet());
    }

    /**
     * Method getExactNameIterator
     *
     * @param name an element's name
     * @return Iterator over the element names equal to name
     */
    public Iterator getExactNameIterator(String name)
    {
        // The inclusive range from name to name holds at most that one key, so this yields zero or
        // one name. It is backed by the tree as well.
        return new NameIterator(name, m_Tree.subMap(name, true, name, true).keySet());
    }

    /**
     * Method addElementChangeListener
     *
     * @param listener the object to tell of changes
     * @param elementNames the names of the elements it listens to
     * @return Map from the handler
     */
    public Map addElementChangeListener(ElementChangeListener listener, Set elementNames)
        throws ElementChangeListenerException
    {
        return m_handler.addElementChangeListener(listener, elementNames);
    }

    /**
     * Method removeElementChangeListener, removes the listener for all elements.
     *
     * @param listener the listener
     */
    public void removeElementChangeListener(ElementChangeListener listener)
    {
        m_handler.removeElementChangeListener(listener);
    }

    /**
     * Method removeElementChangeListener, removes the listener for the given elements.
     *
     * @param listener the listener
     * @param elementNames the names it no longer listens to
     */
    public void removeElementChangeListener(ElementChangeListener listener, Set elementNames)
    {
        m_handler.removeElementChangeListener(listener, elementNames);
    }

    /**
     * Method fireElementChangeEvent
     *
     * @param name the element that changed
     * @param oldValue its old value
     * @param newValue its new value
     */
    public void fireElementChangeEvent(String name, Object oldValue, Object newValue)
    {
        // Only listeners registered on this attribute are told; copies have handlers of their own.
        m_handler.fireElementChangeEvent(name, oldValue, newValue);
    }

    /**
     * Method getLastError
     *
     * @return String the last error, or null
     */
    public String getLastError()
    {
        return m_lastError;
    }

    protected void setLastError(String error)
    {
        m_lastError = error;
    }

    /**
     * Method getDevice
     *
     * @return Device the device the attribute belongs to
     */
    public Device getDevice()
    {
        return m_device;
    }

    /**
     * @return Object the first key of the map whose value equals value, or null
     */
    protected Object getKeyFromValue(Map map, Object value)
    {
        for(Iterator it = map.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            // value must not be null, or equals throws NullPointerException. When several keys
            // share the value, "first" follows the map's iteration order.
            if(value.equals(entry.getValue()))
            {
                return entry.getKey();
            }
        }
        return null;
    }
}
