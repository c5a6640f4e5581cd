package com.hp.webapp.tablerock.devkit;

/**
 * Thrown when a MapAttribute cannot parse its map file.
 */
public class MapAttributeException extends Exception
{
    /**
     * Constructor.
     *
     * @param message what went wrong
     */
    public MapAttributeException(String message)
    {
        // Only the message is kept; no cause is chained.
        super(message);
    }
}
