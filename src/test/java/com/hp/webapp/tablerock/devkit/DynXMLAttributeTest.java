/*
 * Tests for DynXMLAttribute against a stub device web server: reading the device's pages, posting
 * a form and polling with listeners. Before each test a server starts on a free port, a device is
 * built to use that port and its "status" element is taken; after each test the server stops.
 */
package com.hp.webapp.tablerock.devkit;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import devicestub.DeviceWebServer;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DynXMLAttributeTest
{
    private HttpServer m_server;
    private DynXMLAttribute m_status;

    @Before
    public void startTheDevice() throws Exception
    {
        // Port 0 lets the system pick a free port, which is then read back for the device.
        m_server = DeviceWebServer.start(0, new File(TestHome.path() + "device"));
        Device device = TestHome.device("HTTP", false, m_server.getAddress().getPort(), 0);
        m_status = (DynXMLAttribute) device.getElement("status");
    }

    @After
    public void stopTheDevice()
    {
        m_server.stop(0);
    }

    @Test
    public void readsTheDevicesPages()
    {
        assertEquals("Loaded", m_status.getElement("Status.Tray1"));

        // "Local" is set only here, so it shows what each kind of update keeps: Incremental leaves
        // it, Complete clears it.
        m_status.setElement("Local", "kept");
        assertTrue(m_status.update("Incremental", "URLs.status"));
        assertEquals("kept", m_status.getElement("Local"));
        assertTrue(m_status.update("Complete", "URLs.status"));
        assertNull(m_status.getElement("Local"));
        assertEquals("Jammed", m_status.getElement("Status.Tray2"));
        assertTrue(m_status.duplicate().update("Complete", "URLs.status"));

        // A page the server lacks makes update return false and leaves the Proxy's code name as
        // the last error.
        assertFalse(m_status.update("Complete", "/hp/device/missing.xml"));
        assertEquals("errHttpStatus", m_status.getLastError());
    }

    @Test
    public void postsAFormToTheDevice()
    {
        // Insertion order is kept; synthPageName names the page to post to, and the values hold a
        // space, a % and a < so the test sees them come back unchanged under "Form.".
        Map form = new LinkedHashMap();
        form.put("synthPageName", "/hp/device/settings.xml");
        form.put("Tray1", "Full 100%");
        form.put("Tray2", "a<b");
        assertTrue(m_status.setMultipleElements(form));
        assertEquals("Full 100%", m_status.getElement("Form.Tray1"));
        assertEquals("a<b", m_status.getElement("Form.Tray2"));
        // Status.Tray1 is gone, so the form's reply replaced what the element held before.
        assertNull(m_status.getElement("Status.Tray1"));
    }

    @Test
    public void pollsUntilTheLastListenerGoes() throws Exception
    {
        LinkedBlockingQueue events = new LinkedBlockingQueue();
        ElementChangeListener listener = event -> events.add(event);
        m_status.addElementChangeListener(listener, Collections.singleton("allAlerts"));
        // Polling is set up through elements: the request to repeat, the map to fill and the rate.
        m_status.setElement(":::PollRequest", "URLs.status");
        m_status.setElement(":::PollMap", m_status);
        assertEquals("URLs.status", m_status.getElement(":::PollRequest"));
        // Without a rate, nothing starts.
        m_status.setElement(":::PollingState", ":::StartPolling");
        assertFalse(m_status.m_pollingStarted);
        // With a rate of 20 set, StartPolling now starts polling.
        m_status.setElement(":::PollRate", 20);
        m_status.setElement(":::PollingState", ":::StartPolling");

        // Each poll waits up to 5 seconds; the second event's old value must be the same object as
        // the first event's new value.
        ElementChangeEvent first = (ElementChangeEvent) events.poll(5, TimeUnit.SECONDS);
        ElementChangeEvent second = (ElementChangeEvent) events.poll(5, TimeUnit.SECONDS);
        assertNull(first.getOldValue());
        assertEquals("Loaded", ((Attribute) first.getNewValue()).getElement("Status.Tray1"));
        assertSame(first.getNewValue(), second.getOldValue());

        // Removing the last listener stops polling.
        m_status.removeElementChangeListener(listener);
        assertFalse(m_status.m_pollingStarted);
    }
}
