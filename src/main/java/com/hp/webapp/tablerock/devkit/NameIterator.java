package com.hp.webapp.tablerock.devkit;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Iterates over the names of a set that start with a requested string, or over all of them when
 * none is requested. It walks the set itself, not a copy, so remove() removes from the set.
 */
public class NameIterator implements Iterator
{
    protected String m_requested;
    protected Iterator m_names;
    /**
     * The next matching name, found ahead by hasNext
     */
    protected Object m_next;
    /**
     * True while the set's iterator stands on the name that next() returned last
     */
    protected boolean m_bCanRemove;

    /**
     * Constructor.
     *
     * @param requested the start of the names wanted, or null for all names
     * @param names the set of names to walk
     */
    public NameIterator(String requested, Set names)
    {
        m_requested = requested;
        // For fail-fast sets such as a TreeMap's key set, changing the set other than through
        // remove() makes the walk throw ConcurrentModificationException.
        m_names = names.iterator();
        m_next = null;
        m_bCanRemove = false;
    }

    /**
     * Method hasNext
     *
     * @return boolean true when another matching name follows
     */
    public boolean hasNext()
    {
        while(m_next == null && m_names.hasNext())
        {
            // Looking ahead moves the set's iterator past the name last returned.
            m_bCanRemove = false;
            Object name = m_names.next();
            // Matching goes by toString(), so names need not be Strings. A null name throws
            // NullPointerException.
            if(m_requested == null || name.toString().startsWith(m_requested))
            {
                m_next = name;
            }
        }
        return (m_next != null);
    }

    /**
     * Method next
     *
     * @return Object the next matching name
     */
    public Object next()
    {
        if(!hasNext())
        {
            throw new NoSuchElementException();
        }
        Object name = m_next;
        m_next = null;
        m_bCanRemove = true;
        return name;
    }

    /**
     * Method remove, removes the name that next() returned last from the set.
     */
    public void remove()
    {
        if(!m_bCanRemove)
        {
            throw new IllegalStateException();
        }
        // Once hasNext() has looked ahead, the flag is false, so this throws IllegalStateException
        // instead of removing a later name.
        m_names.remove();
        m_bCanRemove = false;
    }
}
