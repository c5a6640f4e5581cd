package com.hp.webapp.tablerock.devkit;

/**
 * Finds the definition file of a device model.
 */
public class DeviceDefinitionFinder
{
    /**
     * Method getDefinitionFilename
     *
     * @param model the model, with underscores for spaces
     * @param baseUrl the folder of the definitions; a relative one is resolved against HomePath
     * @return String the definition file name
     */
    public static String getDefinitionFilename(String model, String baseUrl)
    {
        // Joined as given: model "Sample_Printer" with base "definitions" gives
        // definitions/Sample_Printer.xml. Nothing here replaces spaces or resolves the base.
        return baseUrl + "/" + model + ".xml";
    }
}
