package com.hp.webapp.tablerock.devkit.parser;

/**
 * Constants shared by the XML handlers.
 */
public interface IParserConstants
{
}
