package com.hp.webapp.tablerock.devkit;

/**
 * Constants shared by the classes of the devkit.
 */
public interface IDevKitConstants
{
}
