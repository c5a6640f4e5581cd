/*
 * Collects named objects from a list of Object elements into a shared map. Each Object start tag
 * creates an ObjectHandler that is given the same map, and the name attribute that follows the tag
 * is kept. At the matching end tag, the built object is stored under that name. Tag and attribute
 * names are matched ignoring case, and any other tag the child does not claim makes onBeginTag
 * return false.
 */
package com.hp.webapp.tablerock.devkit.parser;

import java.util.Hashtable;
import java.util.Map;

/**
 * Parser for ObjectList data
 */
public class ObjectListHandler extends XMLHandler implements IParserConstants
{

    /**
     * A null container is replaced by an empty Hashtable. Nested ObjectHandlers receive this same
     * map, so objects stored earlier in the list are already in it while later ones are built.
     */
    public ObjectListHandler(Map container, Map substitutionTable)
    {
        if (null != container)
        {
            m_container = container;
        }
        else
        {
            m_container = new Hashtable();
        }
        m_substitutions = substitutionTable;
        m_objectName = null;
    }


    public boolean onBeginTag(String szTagName)
    {
        boolean bHandled = childBeginTag(szTagName);
        if (!bHandled)
        {
            if (szTagName.equalsIgnoreCase("Object"))
            {
                bHandled = true;
                m_objectName = null;
                createObjectHandler();
            }
        }

        return bHandled;
    }


    public boolean onAttribute(String szAttribName, String szAttribValue)
    {
        boolean bHandled = childAttribute(szAttribName, szAttribValue);
        if (!bHandled)
        {
            // Only a name attribute that childAttribute does not claim is taken as the key for the
            // current Object.
            if (szAttribName.equalsIgnoreCase("name"))
            {
                m_objectName = szAttribValue;
                bHandled = true;
            }
        }

        return bHandled;
    }


    public boolean onEndTag(String szTagName)
    {
        boolean bHandled = childEndTag(szTagName);
        if (!bHandled)
        {
            if (szTagName.equalsIgnoreCase("Object"))
            {
                // The nested object is built only here, at its end tag. A null result or a missing
                // name is logged and not stored, and a repeated name replaces the earlier entry.
                Object userValue = m_currentHandler.getValue();

                if (null == m_objectName)
                {
                    System.out.println("An object without a name is not stored");
                }
                else if (null != userValue)
                {
                    m_container.put(m_objectName, userValue);
                }
                else
                {
                    System.out.println("The object named '" + m_objectName + "' is null");
                }

                m_objectName = null;
                m_currentHandler = null;
                bHandled = true;
            }
        }

        return bHandled;
    }


    protected void createObjectHandler()
    {
        m_currentHandler = new ObjectHandler(m_container, m_substitutions);
    }


    protected String m_objectName;
    protected Map m_container;
    protected Map m_substitutions;
}
