package com.hp.webapp.tablerock.devkit.parser;

/**
 * Thrown when an XML document cannot be parsed.
 */
public class XMLParserException extends Exception
{
    /**
     * Constructor.
     *
     * @param message what went wrong
     */
    public XMLParserException(String message)
    {
        // Only the message is kept, so the underlying parser error reaches callers as text alone.
        super(message);
    }
}
