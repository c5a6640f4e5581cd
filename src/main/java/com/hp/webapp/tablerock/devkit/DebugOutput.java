package com.hp.webapp.tablerock.devkit;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes debug messages to standard output or to Debug.txt in the root directory. Nothing is
 * written until Preferences.openDebugOutputSources has made a DebugOutput.
 */
public class DebugOutput
{
    /**
     * These settings are static, so each new DebugOutput replaces them for the whole process.
     */
    protected static boolean m_bDebug = false;
    protected static boolean m_bStandardOut = false;
    protected static int m_level = 0;

    /**
     * Switches debug output on for messages of the given level or lower.
     *
     * @param debug whether to write messages at all
     * @param standardOut true for System.out, false for Debug.txt in the GetRootDir directory
     * @param level the highest level written
     */
    public DebugOutput(boolean debug, boolean standardOut, Integer level)
    {
        m_bDebug = debug;
        m_bStandardOut = standardOut;
        // A null level throws NullPointerException here, after the two flags are already set.
        m_level = level.intValue();
        if(debug && !standardOut)
        {
            File debugFile = new File((String) Preferences.getValue(Preferences.KEY_GET_ROOT_DIR), "Debug.txt");
            try
            {
                // FileWriter opened in append mode adds to an existing Debug.txt rather than
                // replacing it. If opening fails, the failure is only printed to standard output.
                Preferences.pw = new PrintWriter(new FileWriter(debugFile, true));
            }
            catch(IOException e)
            {
                System.out.println("DebugOutput: could not open " + debugFile + ": " + e.toString());
            }
        }
    }

    /**
     * Method println, writes a message of the given level when debug output is on for it.
     *
     * @param message the message
     * @param level 1 for errors, higher numbers for more detail
     */
    public static void println(String message, int level)
    {
        // Example: with m_level 3, messages of levels 1 to 3 are written and level 5 is dropped.
        if(m_bDebug && level <= m_level)
        {
            if(m_bStandardOut)
            {
                System.out.println(message);
            }
            else
            {
                Preferences.writeDebugFile(message + System.getProperty("line.separator"));
            }
        }
    }
}
