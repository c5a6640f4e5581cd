/*
 * Fills the caller's map from Alias elements: each name attribute becomes a key whose value is the
 * element's text.
 */
package com.hp.webapp.tablerock.devkit.parser;

import java.util.Map;

/**
 * Reads a map file, &lt;Map&gt;&lt;Alias name="tray"&gt;Status.Tray1&lt;/Alias&gt;...&lt;/Map&gt;,
 * into a map of aliases to element names.
 */
public class DeviceMapHandler extends XMLHandler implements IParserConstants
{
    protected Map m_map;
    protected String m_alias;

    /**
     * Constructor.
     *
     * @param map the map to fill
     */
    public DeviceMapHandler(Map map)
    {
        m_map = map;
        m_alias = null;
    }

    public boolean onBeginTag(String szTagName)
    {
        if(szTagName.equals("Alias"))
        {
            // Clearing here keeps a name from an earlier Alias from carrying over to one without a
            // name.
            m_alias = null;
            return true;
        }
        return szTagName.equals("Map");
    }

    public boolean onAttribute(String szAttrName, String szAttrValue)
    {
        if(szAttrName.equals("name"))
        {
            // A name attribute on the Map tag is also taken.
            m_alias = szAttrValue;
            return true;
        }
        return false;
    }

    public void onValue(String szValue) throws UnexpectedXMLValueException
    {
        if(m_alias == null)
        {
            // Text with no current name, such as an Alias lacking one, stops the parse.
            throw new UnexpectedXMLValueException("Map: value without an alias name: " + szValue);
        }
        // A repeated name replaces the earlier value, so the last one wins.
        m_map.put(m_alias, szValue);
    }

    public boolean onEndTag(String szTagName)
    {
        // Text after an end tag finds no name and is rejected.
        m_alias = null;
        return szTagName.equals("Alias") || szTagName.equals("Map");
    }
}
