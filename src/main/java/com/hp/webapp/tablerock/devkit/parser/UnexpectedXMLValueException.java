package com.hp.webapp.tablerock.devkit.parser;

/**
 * Thrown by a handler when an element's text is not what it expects.
 */
public class UnexpectedXMLValueException extends Exception
{
    /**
     * Constructor.
     *
     * @param message what went wrong
     */
    public UnexpectedXMLValueException(String message)
    {
        super(message);
    }
}
