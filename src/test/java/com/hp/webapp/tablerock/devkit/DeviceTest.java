/*
 * Tests for Device: building its elements from a model definition over supplied defaults, loading
 * elements on a miss and unloading them, loading on a device thread when the manifest asks for it,
 * and refusing definitions that are missing or old. Most tests use TestHome for the product files;
 * the threaded test writes its own manifest into a temporary home and loads Preferences from it
 * before building the device.
 */
package com.hp.webapp.tablerock.devkit;

import static org.junit.Assert.*;

import com.hp.webapp.tablerock.devkit.proxy.ConnectionStream;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeviceTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void buildsTheInitObjectsOverTheDefaults() throws Exception
    {
        TestHome.load();
        // Defaults fill in names the definition leaves out; baseProductURI is set again by the
        // definition and its value must win.
        Map defaults = new HashMap();
        defaults.put("greeting", "hello");
        defaults.put("baseProductURI", "replaced by the definition");
        Map substitutions = new HashMap();
        // The "Prototype" substitution is what the later prototypeUI check expects to see as
        // Boolean.TRUE.
        substitutions.put("Prototype", "true");
        Device device = new Device("Test Model", "127.0.0.1", "8080", "definitions", "HTTP", defaults, substitutions);

        assertEquals("products/Test_Model", device.getElement("baseProductURI"));
        assertEquals("hello", device.getElement("greeting"));
        assertEquals(Boolean.TRUE, device.getElement("prototypeUI"));
        assertEquals("127.0.0.1", device.getElement("address"));
        assertTrue(device.getElement("HTTPStreams") instanceof ConnectionStream);
        // isModel matches the lower-case, underscored form of the model name and not the name as
        // given to the constructor.
        assertTrue(device.isModel("test_model"));
        assertFalse(device.isModel("Test Model"));

        Iterator names = device.getNameIterator("base");
        assertEquals("baseProductURI", names.next());
        assertFalse(names.hasNext());

        // Two increments and one decrement leave a count of 1.
        device.incClientRef();
        device.incClientRef();
        device.decClientRef();
        assertEquals(1, device.retClientRef());

        ConnectionStream stream = new ConnectionStream("127.0.0.1", "9100");
        // setConnection records the connection type and puts the given stream under "HTTPStreams".
        device.setConnection("SNMP", stream);
        assertEquals("SNMP", device.getConnection());
        assertSame(stream, device.getElement("HTTPStreams"));
    }

    @Test
    public void loadsOnAMissAndUnloads() throws Exception
    {
        Device device = TestHome.device("HTTP", true, 8080, 0);
        // Reading m_Map directly skips the loading that getElement does on a miss, so this shows
        // "status" is not loaded yet.
        assertNull(device.m_Map.get("status"));

        DynXMLAttribute status = (DynXMLAttribute) device.getElement("status");
        assertEquals("Ready", status.getElement("Status.Tray1"));
        assertTrue(device.getElement("statusMap") instanceof MapAttribute);
        assertEquals("for every connection", device.getElement("common").toString());
        // The SNMP list is for another connection type.
        assertNull(device.getElement("snmp"));

        // ParseUnload drops "status" and "statusMap" from the map but keeps "common".
        assertTrue(device.ParseUnload());
        assertNull(device.m_Map.get("status"));
        assertNull(device.m_Map.get("statusMap"));
        assertNotNull(device.m_Map.get("common"));

        // A later miss loads "status" again as a new object, not the one unloaded.
        Object reloaded = device.getElement("status");
        assertNotNull(reloaded);
        assertNotSame(status, reloaded);
    }

    @Test
    public void loadsOnADeviceThreadWhenTheManifestSaysSo() throws Exception
    {
        File home = m_folder.newFolder("home");
        new File(home, "defaults").mkdir();
        // DeviceThreaded=true in the manifest's DEFAULTS section is what makes the device load on
        // a thread of its own.
        Files.writeString(new File(home, "defaults/manifest.txt").toPath(), "[DEFAULTS]\nDebug=0\nDeviceThreaded=true\n");
        new Preferences(home.getPath() + "/");
        Preferences.LoadPreferences("");
        Device device = new Device("Test Model", "127.0.0.1", "8080", TestHome.path() + "definitions", "NONE", null, null);

        Object common = device.getElement("common");
        // The element arrives from another thread, so this waits up to 100 times 50 ms, 5 seconds,
        // for it.
        for(int i = 0; common == null && i < 100; ++i)
        {
            Thread.sleep(50);
            common = device.getElement("common");
        }
        assertEquals("for every connection", common.toString());
    }

    @Test
    public void refusesAMissingOrOldDefinition()
    {
        // Both a model with no definition and an old definition must fail with the same message.
        for(String model : new String[] {"No Such Model", "Old Version"})
        {
            try
            {
                TestHome.load();
                new Device(model, "127.0.0.1", "8080", "definitions", "HTTP", null, null);
                fail(model);
            }
            catch(DeviceConstructorException expected)
            {
                assertEquals("Could not parse init file", expected.getMessage());
            }
        }
    }
}
