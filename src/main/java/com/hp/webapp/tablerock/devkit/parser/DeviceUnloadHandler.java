package com.hp.webapp.tablerock.devkit.parser;

import java.util.Map;

/**
 * Removes from the device's map the objects named in a definition's Unload part, in the
 * ObjectLists that have no connectionType or the device's.
 */
public class DeviceUnloadHandler extends DeviceDefinitionHandler
{
    /**
     * Constructor.
     *
     * @param map the device's objects
     * @param address the device's address
     * @param substitutions the $$Name$$ substitutions
     * @param connectionType the device's connection type
     */
    public DeviceUnloadHandler(Map map, String address, Map substitutions, String connectionType)
    {
        super("Unload", map, address, substitutions, connectionType);
    }

    protected XMLHandler createListHandler()
    {
        return new ObjectListHandler(m_map, m_substitutions)
        {
            public boolean onEndTag(String szTagName)
            {
                // The child gets the end tag first, so tags nested in an Object close inside it
                // before the Object itself ends.
                boolean bHandled = childEndTag(szTagName);
                if(!bHandled && szTagName.equalsIgnoreCase("Object"))
                {
                    // The named object is dropped, not built. An Object without a name drops nothing.
                    if(null != m_objectName)
                    {
                        m_container.remove(m_objectName);
                    }
                    // Cleared so the next Object in the list starts with no name and no child.
                    m_objectName = null;
                    m_currentHandler = null;
                    bHandled = true;
                }
                return bHandled;
            }
        };
    }
}
