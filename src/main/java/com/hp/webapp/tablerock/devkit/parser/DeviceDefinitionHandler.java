package com.hp.webapp.tablerock.devkit.parser;

import com.hp.webapp.tablerock.devkit.DebugOutput;

import java.util.Map;

/**
 * Walks a device definition for the Init, Load and Unload handlers. It checks the FileFormat and
 * accepts every tag of the file, but hands only the ObjectLists of its own section to a list
 * handler, and of those only the ones chosen for the device's connection type. Everything else is
 * read past.
 */
public abstract class DeviceDefinitionHandler extends XMLHandler implements IParserConstants
{
    protected Map m_map;
    protected Map m_substitutions;
    protected String m_connectionType;
    /**
     * the section this handler acts on: Init, Load or Unload
     */
    protected String m_section;
    /**
     * names the device in debug messages
     */
    protected String m_deviceName;
    protected boolean m_bInSection;
    /**
     * true from an ObjectList tag until the next tag, while its attributes arrive
     */
    protected boolean m_bListStart;
    /**
     * how deep the parse is inside an element that is read past, 0 outside one
     */
    protected int m_ignoreDepth;

    /**
     * Constructor.
     *
     * @param section the section to act on
     * @param map the device's objects
     * @param deviceName names the device in debug messages
     * @param substitutions the $$Name$$ substitutions
     * @param connectionType the device's connection type
     */
    protected DeviceDefinitionHandler(String section, Map map, String deviceName, Map substitutions, String connectionType)
    {
        m_section = section;
        m_map = map;
        m_deviceName = deviceName;
        m_substitutions = substitutions;
        m_connectionType = connectionType;
        m_bInSection = false;
        m_bListStart = false;
        m_ignoreDepth = 0;
    }

    /**
     * @return XMLHandler the handler for one chosen ObjectList of the section
     */
    protected abstract XMLHandler createListHandler();

    /**
     * A list with no connectionType, or with the device's, is chosen.
     *
     * @param connectionType the list's connection type
     * @return boolean true when the list is chosen
     */
    protected boolean isListChosen(String connectionType)
    {
        // Only reached for a list that has a connectionType attribute; a list without one is never
        // tested and stays chosen.
        return connectionType.equals(m_connectionType);
    }

    public boolean onBeginTag(String szTagName)
    {
        // Any new tag ends the window in which an ObjectList's own attributes can arrive.
        m_bListStart = false;
        if(m_ignoreDepth > 0)
        {
            // Counting nested tags lets the matching end tag bring the depth back to zero.
            ++m_ignoreDepth;
            return true;
        }
        // While a FileFormat or ObjectList child is open, every nested tag goes to it, even one
        // named like the section.
        if(m_currentHandler != null)
        {
            return childBeginTag(szTagName);
        }
        if(szTagName.equals("FileFormat"))
        {
            m_currentHandler = new FileFormatHandler("DeviceDefinition");
        }
        else if(szTagName.equals(m_section))
        {
            m_bInSection = true;
        }
        else if(m_bInSection && szTagName.equals("ObjectList"))
        {
            m_currentHandler = createListHandler();
            m_bListStart = true;
        }
        else if(!szTagName.equals("DeviceDefinition"))
        {
            // Unknown tags, and an ObjectList outside the section, are read past with all their
            // content.
            m_ignoreDepth = 1;
        }
        return true;
    }

    public boolean onAttribute(String szAttrName, String szAttrValue)
    {
        if(m_ignoreDepth > 0)
        {
            return true;
        }
        // This is only true between an ObjectList tag and the next tag, so the attribute is read
        // only from the ObjectList itself.
        if(m_bListStart && szAttrName.equals("connectionType"))
        {
            if(!isListChosen(szAttrValue))
            {
                DebugOutput.println("---> " + m_section + ": (" + m_deviceName + ") skipping the ObjectList for connection type " + szAttrValue, 5);
                m_currentHandler = null;
                // Depth 1 reads past the rest of this ObjectList, and its own end tag brings the
                // depth back to zero.
                m_ignoreDepth = 1;
            }
            return true;
        }
        return childAttribute(szAttrName, szAttrValue);
    }

    public void onValue(String szValue) throws UnexpectedXMLValueException
    {
        // Text inside a read-past element is dropped. The base onValue would throw, because there
        // is no child to take it.
        if(m_ignoreDepth == 0)
        {
            super.onValue(szValue);
        }
    }

    public boolean onEndTag(String szTagName)
    {
        m_bListStart = false;
        if(m_ignoreDepth > 0)
        {
            --m_ignoreDepth;
        }
        else if(!childEndTag(szTagName))
        {
            // No child takes the end of the FileFormat or ObjectList that it was made for.
            if(m_currentHandler != null)
            {
                m_currentHandler = null;
            }
            else if(szTagName.equals(m_section))
            {
                m_bInSection = false;
            }
        }
        return true;
    }
}
