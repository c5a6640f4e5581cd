package com.hp.webapp.tablerock.devkit;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The tests' home folder, src/test/resources/home as the build copies it, and its Test Model device.
 */
public class TestHome
{
    /**
     * @return String the home folder's path, ending with a separator
     */
    public static String path()
    {
        // The path runs up two levels from manifest.txt: home/defaults/manifest.txt gives home.
        return new File(TestHome.class.getResource("/home/defaults/manifest.txt").getPath()).getParentFile().getParent() + "/";
    }

    /**
     * Loads the home's preferences, as a web application does at its start.
     */
    public static void load()
    {
        new Preferences(path());
        Preferences.LoadPreferences("");
    }

    /**
     * @return Device the Test Model, whose web server and SNMP agent are on this machine
     */
    public static Device device(String connectionType, boolean prototype, int httpPort, int snmpPort) throws DeviceConstructorException
    {
        // The device is built only after the home's preferences are loaded.
        load();
        Map substitutions = new HashMap();
        // Substitution values are passed as text, so both the flag and the port are turned into
        // strings.
        substitutions.put("Prototype", String.valueOf(prototype));
        substitutions.put("SnmpPort", String.valueOf(snmpPort));
        return new Device("Test Model", "127.0.0.1", String.valueOf(httpPort), "definitions", connectionType, null, substitutions);
    }
}
