/*
 * Checks that Preferences loads a manifest from a home folder into static state that Preferences,
 * Manifest and DebugOutput then read, and that LogFile rotates its error log. The first test
 * builds its own home in a temporary folder, so its manifest contents are known exactly. Because
 * the state is static, each new Manifest or Preferences load replaces what the earlier calls
 * returned.
 */
package com.hp.webapp.tablerock.devkit;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PreferencesTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void loadsTheDefaultsAndWritesDebugOutputToAFile() throws Exception
    {
        File home = m_folder.newFolder("home");
        new File(home, "defaults").mkdir();
        File manifest = new File(home, "defaults/manifest.txt");
        // The text mixes a ';' comment line, a blank line, spaces around '=' in "Timeout = 2.5"
        // and a "Verbose" line with no '=', so the parser meets each of these cases.
        Files.writeString(manifest.toPath(), "; settings\n[DEFAULTS]\nDebug=1\nStandardOut=0\nDebugLevel=2\nDeviceThreaded=true\n\n"
            + "[NET]\nTimeout = 2.5\nVerbose\nRetries=3\n");
        // HomePath is expected back as exactly this string, trailing "/" included.
        String path = home.getPath() + "/";
        new Preferences(path);
        Preferences.LoadPreferences("");

        assertEquals(path, Preferences.getValue("HomePath"));
        assertEquals("true", Preferences.getValue("DeviceThreaded"));
        // Retries is in the NET section, not DEFAULTS, so Preferences.getValue does not find it,
        // while Manifest.getInt below does.
        assertNull(Preferences.getValue("Retries"));
        // With DebugLevel=2, the level-2 line reaches Debug.txt and the level-3 line does not. The
        // file is closed first so that its contents are complete when read.
        DebugOutput.println("level two", 2);
        DebugOutput.println("level three", 3);
        Preferences.closeDebugFile();
        assertEquals("level two" + System.lineSeparator(), Files.readString(new File(home, "Debug.txt").toPath()));

        // Key lookups ignore case, and a missing key gives "" from getString and -1 from getInt.
        assertEquals("true", Manifest.getString("devicethreaded"));
        assertEquals("", Manifest.getString("Missing"));
        assertEquals(3, Manifest.getInt("Retries"));
        assertEquals(-1, Manifest.getInt("Missing"));
        assertEquals(2.5f, Manifest.getFloat("Timeout"), 0f);
        Hashtable net = Manifest.getSection("net");
        // Only Timeout and Retries count: "Verbose" without '=' is left out. Entries are keyed by
        // Integer position, so Retries, the second, sits at 1, and the lowercase "net" still finds
        // "[NET]".
        assertEquals(2, net.size());
        assertEquals("Retries", ((Manifest.ManifestElement) net.get(Integer.valueOf(1))).m_sKey);
        assertNull(Manifest.getSection("none"));

        // writeINIFileString returns 0, and the new value is visible through Manifest at once.
        // Writing Debug leaves DebugLevel as it was.
        assertEquals(0, Preferences.writeINIFileString("DeviceThreaded", "false", manifest.getPath()));
        assertEquals("false", Manifest.getString("DeviceThreaded"));
        assertEquals(0, Preferences.writeINIFileString("Debug", "0", manifest.getPath()));
        assertEquals("2", Manifest.getString("DebugLevel"));

        // After a Manifest built on a file absent from the home, every earlier key and section is
        // gone: lookups fall back to "", -1 and null.
        new Manifest("missing.txt", path, path);
        assertEquals("", Manifest.getString("Debug"));
        assertEquals(-1, Manifest.getInt("Retries"));
        assertNull(Manifest.getSection("net"));
    }

    @Test
    public void logsErrorsAndRotatesTheLog() throws Exception
    {
        // LogFile's files sit in the working directory, so both are deleted first to keep an
        // earlier run's sizes out of the check.
        File log = new File("ErrorLog.txt");
        File store = new File("ErrorLogStore.txt");
        log.delete();
        store.delete();
        try
        {
            // With a 60-byte limit the first message fits. The second goes over, so the log is
            // moved into ErrorLogStore.txt and ErrorLog.txt no longer exists.
            LogFile.setMaxSize(60);
            LogFile.msg("first message");
            assertTrue(Files.readString(log.toPath()).endsWith(" first message\n"));
            assertFalse(store.exists());
            LogFile.msg("second message");
            assertFalse(log.exists());
            assertTrue(Files.readString(store.toPath()).contains(" first message\n"));
        }
        finally
        {
            // The limit is set by a static call, so it is restored for later tests, and the files
            // are removed even when an assert fails.
            LogFile.setMaxSize(1000000);
            log.delete();
            store.delete();
        }
    }
}
