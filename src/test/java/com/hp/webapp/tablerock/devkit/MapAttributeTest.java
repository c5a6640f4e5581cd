/*
 * Checks that a MapAttribute of the Test Model device answers under aliases such as "tray" for
 * elements held by the DynXMLAttribute named "status". The checks cover lookups, next-element
 * walks, duplication, multi-value sets and change events forwarded under the alias. Both tests
 * build the device through TestHome over HTTP on port 8080, so the map and status data come from
 * the test home folder.
 */
package com.hp.webapp.tablerock.devkit;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MapAttributeTest
{
    @Test
    public void givesTheDynXMLElementsTheirAliases() throws Exception
    {
        Device device = TestHome.device("HTTP", true, 8080, 0);
        MapAttribute map = (MapAttribute) device.getElement("statusMap");
        DynXMLAttribute status = (DynXMLAttribute) device.getElement("status");

        // An alias the map does not know gives null rather than an exception.
        assertEquals("Ready", map.getDynElement("tray", null));
        assertNull(map.getDynElement("unknown", null));
        // getNextElement answers with an {element name, value} pair, here the entry after the one
        // "tray" stands for.
        assertArrayEquals(new Object[] {"Status.Tray2", "Empty"}, map.getNextElement("tray"));
        // getElement takes the aliases of the map file that update reads.
        assertNull(map.getElement("tray"));
        assertTrue(map.update("Complete", "www/status.xml"));
        assertEquals("Ready", map.getElement("tray"));
        // update reports false for a file it does not handle, so a caller can tell the two cases
        // apart.
        assertFalse(map.update("Complete", "status.txt"));
        // The copy answers getNextElement exactly as the original does, so its aliases carry over.
        MapAttribute copy = (MapAttribute) map.duplicate();
        assertArrayEquals(new Object[] {"Status.Tray2", "Empty"}, copy.getNextElement("tray"));

        // "page" and "unknown" travel with "tray" in one call, yet setMultipleElements still
        // returns true, and the tray value is read back under the "Form." prefix.
        Map values = new HashMap();
        values.put("page", "/hp/device/settings.xml");
        values.put("tray", "Saved");
        values.put("unknown", "dropped");
        assertTrue(map.setMultipleElements(values));
        assertEquals("Saved", status.getElement("Form.Status.Tray1"));
        assertTrue(copy.setMultipleElements(values));
    }

    @Test
    public void forwardsEventsUnderTheAlias() throws Exception
    {
        Device device = TestHome.device("HTTP", true, 8080, 0);
        MapAttribute map = (MapAttribute) device.getElement("statusMap");
        DynXMLAttribute status = (DynXMLAttribute) device.getElement("status");
        List events = new ArrayList();
        // The listener only collects events, so their count and content can be checked afterwards.
        ElementChangeListener listener = event -> events.add(event);
        map.addElementChangeListener(listener, Collections.singleton("tray"));
        // Removing another listener of the same alias leaves this one its events.
        ElementChangeListener other = event -> fail("removed");
        map.addElementChangeListener(other, Collections.singleton("tray"));
        map.removeElementChangeListener(other, Collections.singleton("tray"));
        // Were other still registered, its fail call would end the test on the next change to the
        // tray.
        map.removeElementChangeListener(other);

        assertTrue(map.update("NoUpdate", "status.xml"));
        // Writing through the alias changes "Status.Tray1" of the status element. The later change
        // to "Status.Tray2" is not under "tray", which is why exactly one event is expected.
        map.setElement("tray", "Jammed");
        status.setElement("Status.Tray2", "Open");
        assertEquals("Jammed", status.getElement("Status.Tray1"));
        assertEquals(1, events.size());
        ElementChangeEvent event = (ElementChangeEvent) events.get(0);
        assertEquals("tray", event.getElemName());
        // The old value is the tray's value as it stood before setElement.
        assertEquals("Ready", event.getOldValue());
        assertEquals("Jammed", event.getNewValue());

        // Once the listener is removed, a direct change to "Status.Tray1" adds no event, so the
        // count stays at 1.
        map.removeElementChangeListener(listener, Collections.singleton("tray"));
        status.setElement("Status.Tray1", "Ready");
        assertEquals(1, events.size());
    }
}
