package com.hp.webapp.tablerock.devkit.parser;

import java.util.Map;

/**
 * Builds the objects of a definition's Load part into the device's map, from the ObjectLists that
 * have no connectionType or the device's.
 */
public class DeviceLoadHandler extends DeviceDefinitionHandler
{
    /**
     * Constructor.
     *
     * @param map the device's objects
     * @param address the device's address
     * @param substitutions the $$Name$$ substitutions
     * @param connectionType the device's connection type
     */
    public DeviceLoadHandler(Map map, String address, Map substitutions, String connectionType)
    {
        // The address fills the device-name slot, so debug messages name the device by its
        // address.
        super("Load", map, address, substitutions, connectionType);
    }

    protected XMLHandler createListHandler()
    {
        return new ObjectListHandler(m_map, m_substitutions);
    }
}
