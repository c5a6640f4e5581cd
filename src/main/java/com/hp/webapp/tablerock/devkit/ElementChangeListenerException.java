package com.hp.webapp.tablerock.devkit;

/**
 * Thrown when a listener is added without element names.
 */
public class ElementChangeListenerException extends Exception
{
    /**
     * Constructor.
     *
     * @param message what went wrong
     */
    public ElementChangeListenerException(String message)
    {
        // Only the message is kept; no cause is chained.
        super(message);
    }
}
