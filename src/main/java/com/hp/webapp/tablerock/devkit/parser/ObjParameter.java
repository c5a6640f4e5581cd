package com.hp.webapp.tablerock.devkit.parser;

/**
 * One constructor parameter of an object in a definition: its value, and the class that the
 * constructor declares for it.
 */
public class ObjParameter
{
    protected String m_className;
    protected Object m_value;

    /**
     * Constructor.
     *
     * @param className the declared class, or null for the value's own class
     * @param value the value
     */
    public ObjParameter(String className, Object value)
    {
        m_className = className;
        m_value = value;
    }

    /**
     * Method getObjClass
     *
     * @return Class the named class when a name was given, else the value's class
     */
    public Class getObjClass() throws ClassNotFoundException
    {
        if(m_className != null)
        {
            // An unknown class name throws ClassNotFoundException.
            return Class.forName(m_className);
        }
        // A null value with no class name throws NullPointerException. The runtime class is exact:
        // an Integer value matches an Integer parameter, not int.
        return m_value.getClass();
    }

    /**
     * Method getValue
     *
     * @return Object the value
     */
    public Object getValue()
    {
        return m_value;
    }
}
