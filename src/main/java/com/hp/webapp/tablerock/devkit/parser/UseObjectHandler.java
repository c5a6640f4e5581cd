package com.hp.webapp.tablerock.devkit.parser;

import java.util.Map;

/**
 * Reads &lt;UseObject&gt;name&lt;/UseObject&gt;, whose value is the object stored in the
 * container under that name.
 */
public class UseObjectHandler extends XMLHandler implements IParserConstants
{
    protected Map m_container;
    protected String m_objectName;

    /**
     * Constructor.
     *
     * @param container the objects built so far, by name
     */
    public UseObjectHandler(Map container)
    {
        m_container = container;
        m_objectName = null;
    }

    public void onValue(String szValue)
    {
        // A second text replaces the first name.
        m_objectName = szValue;
    }

    public Object getValue()
    {
        // Looked up when asked, not when read, so the object must be in the container by then. An
        // unknown name gives null, just as no text does.
        return (m_objectName == null) ? null : m_container.get(m_objectName);
    }
}
