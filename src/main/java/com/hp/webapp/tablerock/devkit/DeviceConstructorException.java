package com.hp.webapp.tablerock.devkit;

/**
 * Thrown when a Device cannot be built from its definition.
 */
public class DeviceConstructorException extends Exception
{
    /**
     * Constructor.
     *
     * @param message what went wrong
     */
    public DeviceConstructorException(String message)
    {
        // Only the message is kept; no cause is chained.
        super(message);
    }
}
