package com.hp.webapp.tablerock.devkit.pml;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.Device;

/**
 * The device's PML objects, which it serves through its SNMP agent under their OIDs.
 */
public class PMLAttribute extends SNMPAttribute
{
    /**
     * Constructor.
     *
     * @param community the agent's community
     * @param port the agent's UDP port
     * @param device the device
     */
    public PMLAttribute(String community, String port, Device device)
    {
        // Adds no state of its own, so the SNMP constructors carry everything a PML attribute
        // holds.
        super(community, port, device);
    }

    /**
     * Copy constructor.
     *
     * @param source the attribute to copy
     */
    public PMLAttribute(PMLAttribute source)
    {
        super(source);
    }

    /**
     * Method duplicate
     *
     * @return Attribute a copy of this attribute
     */
    public Attribute duplicate()
    {
        // Builds a PMLAttribute rather than an SNMPAttribute, so a copy keeps its type.
        return new PMLAttribute(this);
    }
}
