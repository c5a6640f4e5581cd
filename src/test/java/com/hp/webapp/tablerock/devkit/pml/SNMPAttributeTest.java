/*
 * Starts DeviceSnmpAgent on a free loopback port with the table from the test home, and builds the
 * Test Model over SNMP pointed at that port. The test checks SNMPAttribute reads, walks, sets and
 * errors, and a MapAttribute "snmpMap" reading through to the same agent. The finally block closes
 * the agent even when an assert fails.
 */
package com.hp.webapp.tablerock.devkit.pml;

import static org.junit.Assert.*;

import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.MapAttribute;
import com.hp.webapp.tablerock.devkit.TestHome;
import devicestub.DeviceSnmpAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class SNMPAttributeTest
{
    @Test
    public void readsAndSetsTheAgentsValues() throws Exception
    {
        // Port 0 lets the system pick a free port, which getPort then reports for the device's
        // SnmpPort substitution.
        DeviceSnmpAgent agent = DeviceSnmpAgent.start(0, new File(TestHome.path() + "device/agent.txt"));
        try
        {
            Device device = TestHome.device("SNMP", true, 8080, agent.getPort());
            SNMPAttribute snmp = (SNMPAttribute) device.getElement("snmp");

            // Updating with a subtree OID loads the entries under it, and the name iterator then
            // yields three.
            assertTrue(snmp.update("Complete", "1.3.6.1.2.1.1"));
            int count = 0;
            for(Iterator names = snmp.getNameIterator(null); names.hasNext(); names.next())
            {
                ++count;
            }
            assertEquals(3, count);
            assertEquals("Test printer", snmp.getElement("1.3.6.1.2.1.1.1.0"));

            assertEquals("4200", snmp.getDynElement("1.3.6.1.2.1.1.3.0", null));
            // An OID with no value at the agent gives null.
            assertNull(snmp.getDynElement("1.3.6.1.2.1.1.9.0", null));
            // getNextElement follows the agent's GETNEXT order across subtrees. Past the last
            // entry the agent answers endOfMibView, and getNextElement returns null.
            assertArrayEquals(new Object[] {"1.3.6.1.2.1.43.5.1.1.17.1", "SN123"}, snmp.getNextElement("1.3.6.1.2.1.1.5.0"));
            assertNull(snmp.getNextElement("1.3.6.1.2.1.43.5.1.1.17.1"));

            Map values = new HashMap();
            values.put("1.3.6.1.2.1.1.5.0", "printer-2");
            // A string and an Integer go out in one call. The Integer 7 reads back as the text
            // "7".
            values.put("1.3.6.1.2.1.1.3.0", Integer.valueOf(7));
            assertTrue(snmp.setMultipleElements(values));
            assertEquals("7", snmp.getDynElement("1.3.6.1.2.1.1.3.0", null));

            MapAttribute map = (MapAttribute) device.getElement("snmpMap");
            // The alias shows "printer-2", the value just set, so the map reads from the agent
            // rather than from a copy taken earlier.
            assertEquals("printer-2", map.getDynElement("sysName", null));
            assertFalse(map.update("Complete", "snmp.xml"));
            assertTrue(map.update("NoUpdate", "snmp.xml"));
            // A name that is not an OID makes update fail and leaves a message in getLastError.
            assertFalse(snmp.update("Complete", "Status.Tray1"));
            assertNotNull(snmp.getLastError());

            agent.close();
            // With the agent closed, update fails, and the last error mentions "no answer".
            assertFalse(snmp.update("Complete", "1.3.6.1.2.1.1"));
            assertTrue(snmp.getLastError(), snmp.getLastError().contains("no answer"));
        }
        finally
        {
            agent.close();
        }
    }
}
