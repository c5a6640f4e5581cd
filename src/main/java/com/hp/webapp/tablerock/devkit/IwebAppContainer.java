package com.hp.webapp.tablerock.devkit;

/**
 * Marks a class whose objects a web application keeps in its containers, such as a Device.
 */
public interface IwebAppContainer
{
}
