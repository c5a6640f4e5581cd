package com.hp.webapp.tablerock.devkit.parser;

import java.util.Map;

/**
 * Builds the objects of a definition's Init part into the device's map, over the caller's default
 * element values. Every ObjectList of the part is built.
 */
public class DeviceInitHandler extends DeviceDefinitionHandler
{
    /**
     * Constructor.
     *
     * @param initMap the default element values, copied into the map first; may be null
     * @param map the device's objects
     * @param model the device's model
     * @param substitutions the $$Name$$ substitutions
     */
    public DeviceInitHandler(Map initMap, Map map, String model, Map substitutions)
    {
        // No connection type is given; isListChosen is overridden so that no ObjectList is
        // skipped.
        super("Init", map, model, substitutions, null);
        if(initMap != null)
        {
            // Copied before any parsing, so objects built from the definition replace defaults of
            // the same name.
            map.putAll(initMap);
        }
    }

    protected boolean isListChosen(String connectionType)
    {
        return true;
    }

    protected XMLHandler createListHandler()
    {
        return new ObjectListHandler(m_map, m_substitutions);
    }
}
