/*
 * Fetches a device's XML data over HTTP (or from local test files) and parses it into the
 * attribute's element tree, optionally re-fetching on a timer. The constructor turns a request key
 * into a URL using the key map left by the superclass and can load at once. After that, update or
 * setMultipleElements call loadURL or loadTestURL, depending on the device's prototypeUI element;
 * both parse into m_Tree. The internal-element methods set the polling request, rate and map,
 * which start and stop a java.util.Timer that runs PollingTimerTask. Removing the last listener
 * stops polling.
 */
package com.hp.webapp.tablerock.devkit;

import com.hp.webapp.tablerock.devkit.parser.AttributeHandler;
import com.hp.webapp.tablerock.devkit.parser.XMLParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

/**
 * Class representing an xml attribute.  Url strings inside the XML attribute definition are filtered thru the device m_map before sending as a request.
 *
 */
public class DynXMLAttribute extends XMLAttribute
{
    /**
     * m_xmlRequest
     */
    public HttpRequest m_xmlRequest;
    /**
     * Maps request keys to URL strings; it is built from what the superclass constructor loaded
     * from the filename, not from responses.
     */
    protected TreeMap m_URLMap;

    /**
     * Non-null only while polling runs; stopPolling cancels it and sets it back to null.
     */
    protected Timer m_pollingTimer;
    protected String m_pollRequest;
    /**
     * Polling period in milliseconds, as passed to Timer.scheduleAtFixedRate.
     */
    protected Integer m_pollRate;
    protected Attribute m_pollMap;
    /**
     * Guards startPolling and stopPolling so that a second start does not create a second timer
     * and a stop without a start does nothing.
     */
    protected boolean m_pollingStarted;


    /**
     * Constructor.
     *
     * @param filename the XML file that maps request keys to URLs
     * @param requestStr url request Key
     * @param device device
     * @param requestIt     Boolean showing if update string should be applied now.
     */
    public DynXMLAttribute(String filename, String requestStr, Device device, Boolean requestIt)
    {
        super(filename);
        m_device = device;
        m_pollingStarted = false;

        // The tree filled by super(filename) becomes the key-to-URL map, and m_Tree is replaced by
        // an empty map that later holds parsed response values. Swapping in this order keeps the
        // URL entries from mixing with device data.
        m_URLMap = m_Tree;
        m_Tree = new TreeMap();
        String updateTarget = requestStr;

        // An unknown key is used unchanged as the request target, so a caller may pass a literal
        // URL path instead of a key.
        if (m_URLMap.containsKey(requestStr))
        {
            updateTarget = (String)m_URLMap.get(requestStr);
        }

        m_updateTarget = updateTarget;

        m_xmlRequest = new HttpRequest(m_device);
        DebugOutput.println("----> DynXMLAttribute: (" + m_device.getElement("address") + ") " + "in constructor, creating request for this object...", 3);
        m_fullRequest = m_xmlRequest.createRequest(updateTarget);
        //If flag  is true send update request right away.
        if (requestIt)
        {
            DebugOutput.println("----> DynXMLAttribute: (" + m_device.getElement("address") + ") " + "in constructor, loadNow flag is true so sending request (calling update())...", 3);
            // update repeats the m_URLMap lookup on this already-resolved target; it then clears
            // the tree and fetches, so the object holds data before the constructor returns.
            this.update("Complete", updateTarget);
        }
        DebugOutput.println("----> DynXMLAttribute: (" + m_device.getElement("address") + ") " + "in constructor, exiting constructor...", 3);
    }

    /**
     * Cloning constructor
     */
    public DynXMLAttribute(DynXMLAttribute source)
    {
        super(source);
        m_device = source.m_device;
        // TreeMap.clone gives the copy its own map of keys to URLs, though the URL strings
        // themselves are shared.
        m_URLMap = (TreeMap) source.m_URLMap.clone();
        m_lastError = source.m_lastError;
        // The copy sends its own requests, so an update of the copy leaves the source's response.
        m_xmlRequest = new HttpRequest(m_device);

        // The polling fields are copied as they are, so the copy refers to the same timer and has
        // the same started flag as the source.
        m_pollingTimer = source.m_pollingTimer;
        m_pollRequest = source.m_pollRequest;
        m_pollRate = source.m_pollRate;
        m_pollMap = source.m_pollMap;
        m_pollingStarted = source.m_pollingStarted;

    }

    /**
     * Method update.
     * Complete and incremental process the request the same, except that for complete the Tree is cleared first.
     *
     * @param updateType
     * @param updateTarget
     * @return boolean
     */
    public boolean update(String updateType, String updateTarget)
    {
        boolean bValid = true;
        setLastError(null);
        String updateValue = updateTarget;

        // Same key-to-URL resolution as the constructor; for example, a key found in m_URLMap is
        // replaced by its mapped path before createRequest runs.
        if (m_URLMap.containsKey(updateTarget))
        {
            updateValue = (String)m_URLMap.get(updateTarget);
        }

        // Only "Complete" empties the tree first; any other updateType parses into the existing
        // tree, so values not in the new response stay.
        if (updateType.equals("Complete"))
        {
            m_Tree.clear();
        }

        // Device.getElement returns null when the name is absent, which can first trigger the
        // device's ParseLoad; null is treated as live mode.
        Boolean testMode = (Boolean) m_device.getElement("prototypeUI");
        if (testMode == null)
        {
            testMode = false;
        }
        if (testMode)
        {
            bValid = loadTestURL(m_xmlRequest.createRequest(updateValue));
        }
        else
        {
            bValid = loadURL(m_xmlRequest.createRequest(updateValue));
        }
        return bValid;
    }

    public boolean setMultipleElements(Map inputMap)
    {
        boolean bValid = true;
        setLastError (null);

        // The page name is taken out of the caller's map before the rest becomes request
        // parameters, so the caller's map loses that entry.
        String synthPageName = (String) inputMap.get("synthPageName");
        inputMap.remove("synthPageName");

        HttpRequest synthRequest;
        synthRequest = new HttpRequest(synthPageName, inputMap);
        String fullRequest = synthRequest.createRequest(null);

        // The tree is always cleared here, as for a "Complete" update.
        m_Tree.clear();

        Boolean testMode = (Boolean) m_device.getElement("prototypeUI");
        if (testMode == null)
        {
            testMode = false;
        }
        if (testMode)
        {
            bValid = loadTestURL(fullRequest);
        }
        else
        {
            bValid = loadURL(fullRequest);
        }
        return bValid;

    }

    /**
     * Method duplicate
     * @return Attribute
     */
    public Attribute duplicate()
    {
        return new DynXMLAttribute(this);
    }

    /**
     * Method loadURL
     *
     * @return boolean
     */

    protected boolean loadURL(String requestStr)
    {
        String result = null;
        String lastError = null;
        boolean parsed = true;
        boolean succeeded;

        // A send failure skips parsing and returns false, with the request's own last error copied
        // into this attribute.
        succeeded = m_xmlRequest.SendRequest(requestStr);
        if (succeeded)
        {
            // Get the string response from the stream
            // We must assume the content type is UTF-8
            byte[] response = m_xmlRequest.getResponse();
            try
            {
                // The decoded string is used only for the XML prefix check and the log; the parser
                // reads the response stream instead.
                result = new String(response, "UTF-8");
            }
            catch (UnsupportedEncodingException ex)
            {
                lastError = "DynXMLAttribute: loadURL: " + ex.toString();
                setLastError(lastError);
            }

            DebugOutput.println("----> DynXMLAttribute: (" + m_device.getElement("address") + ") " + "loadURL(), response from proxy: " + result, 3);

            // Only parse when an XML document came back
            if(result.startsWith("<?xml"))
            {
                AttributeHandler handler = new AttributeHandler(m_Tree);
                XMLParser parser = new XMLParser();
                try
                {
                    // Parse the response stream directly
                    if (!parser.parseStream(handler, m_xmlRequest.getResponseStream()))
                    {
                        parsed = false;
                        setLastError(parser.getLastError());
                    }
                }
                catch (Exception e)
                {
                    lastError = "DynXMLAttribute: load: " + e.toString();
                    setLastError(lastError);
                    DebugOutput.println("----> DynXMLAttribute: (" + m_device.getElement("address") + ") " + "last error: " + getLastError(), 2);
                    LogFile.msg(getLastError());
                    parsed = false;
                }
            }
        }
        else
        {
            DebugOutput.println("----> DynXMLAttribute: (" + m_device.getElement("address") + ") " + "in loadURL(), error occurred: " + m_xmlRequest.getLastError(), 2);
            setLastError(m_xmlRequest.getLastError());
            parsed = false;
        }
        DebugOutput.println("----> DynXMLAttribute: (" + m_device.getElement("address") + ") " + "in loadURL(), exiting loadURL()...", 3);
        return parsed;


    }

    protected boolean loadTestURL(String requestStr)
    {
        boolean parsed = true;
        String xmlFileName;
        DebugOutput.println("----> DynXMLAttribute: (" + m_device.getElement("address") + ") " + "loadTestURL(), getting data from XML file...", 3);

        xmlFileName = getXmlFilename(requestStr);
        // When no ".xml" name can be found in the request, nothing is read and the method returns
        // true with the tree unchanged.
        if (!xmlFileName.equalsIgnoreCase(""))
        {
            String UIPath = Preferences.getValue("HomePath") + (String) m_device.getElement("baseProductURI") + "/";
            // Test data lives under the product's base URI in testXML, with the prefix "test_"
            // added to the file name taken from the request.
            String filePath = UIPath + "testXML/test_" + xmlFileName;

            DebugOutput.println("----> DynXMLAttribute: (" + m_device.getElement("address") + ") " + "loadTestURL(), getting data from XML file: " + filePath, 3);
            AttributeHandler handler = new AttributeHandler(m_Tree);
            XMLParser parser = new XMLParser();
            String lastError;
            try
            {
                if (!parser.parseDocument(handler, filePath))
                {
                    parsed = false;
                    setLastError(parser.getLastError());
                    DebugOutput.println("----> DynXMLAttribute: (" + m_device.getElement("address") + ") " + "last error: " + getLastError(), 2);
                    LogFile.msg(getLastError());
                }
            } catch (Exception e)
            {
                lastError = "DynXMLAttribute: load: " + e.toString();
                setLastError(lastError);
                DebugOutput.println("----> DynXMLAttribute: (" + m_device.getElement("address") + ") " + "last error: " + getLastError(), 2);
                LogFile.msg(getLastError());
                parsed = false;
            }
        }
        DebugOutput.println("----> DynXMLAttribute: (" + m_device.getElement("address") + ") " + "exiting loadTestURL()...", 3);
        return parsed;
    }

    private String getXmlFilename(String testURL)
    {
        int index1;
        int index2;
        String prefix;
        String xmlFileName = "";

        // Takes the last path segment before the first ".xml"; for example, "/dev/status.xml?x=1"
        // gives prefix "/dev/status", then "status", and returns "status.xml". A request without
        // ".xml" returns "".
        index1 = testURL.indexOf(".xml");
        if (index1 > -1)
        {
            prefix = testURL.substring(0, index1);
            index2 = prefix.lastIndexOf("/");
            if (index2  > -1)
            {
                prefix = prefix.substring(index2 + 1);
            }
            xmlFileName = prefix + ".xml";
        }
        return xmlFileName;
    }

    protected Object getInternalElement(String name)
    {
        if(name.equals(":::PollRequest"))
        {
            return m_pollRequest;
        }
        if(name.equals(":::PollRate"))
        {
            return m_pollRate;
        }
        if(name.equals(":::PollMap"))
        {
            return m_pollMap;
        }
        // Names other than the three polling keys return the string "not supported" rather than
        // null.
        return "not supported";
    }

    protected void setInternalElement(String name, Object obj)
    {
        if(name.equals(":::PollRequest"))
        {
            m_pollRequest = (String)obj;
        }
        else
        if(name.equals(":::PollRate"))
        {
            // Setting the same rate again does nothing; a different rate while polling restarts
            // the timer so the new period takes effect.
            if((m_pollRate == null) || (m_pollRate.intValue() != ((Integer)obj).intValue()))
            {
                m_pollRate = (Integer)obj;
                if(m_pollingStarted == true)
                {
                    setInternalElement(":::PollingState", ":::StopPolling");
                    setInternalElement(":::PollingState", ":::StartPolling");
                }
            }
        }
        else
        if(name.equals(":::PollMap"))
        {
            m_pollMap = (Attribute)obj;
        }
        else
        if(name.equals(":::PollingState"))
        {
            String state = (String)obj;
            // Polling states other than the start and stop values are ignored.
            if(state.equals(":::StartPolling"))
            {
                // Polling starts only when the request, the rate and the map are all set.
                if((m_pollRequest != null) && (m_pollRate != null) && (m_pollMap != null))
                {
                    startPolling();
                }
            }
            else
            if(state.equals(":::StopPolling"))
            {
                stopPolling();
            }
        }
    }

    private void startPolling()
    {
        if(m_pollingStarted == false)
        {
            // Timer(false) runs its thread as a non-daemon thread; the first task runs at once
            // (delay 0) and then every m_pollRate milliseconds. A rate of zero or less makes
            // scheduleAtFixedRate throw IllegalArgumentException.
            m_pollingTimer = new Timer(false);
            PollingTimerTask timerTask = new PollingTimerTask(m_pollRequest, m_pollMap);
            m_pollingTimer.scheduleAtFixedRate(timerTask, 0, m_pollRate.longValue());
            m_pollingStarted = true;
        }
    }

    private void stopPolling()
    {
        if(m_pollingStarted == true)
        {
            // Cancelling discards the timer, so a later startPolling has to create a new one.
            m_pollingTimer.cancel();
            m_pollingTimer = null;
            m_pollingStarted = false;
        }
    }

        public void removeElementChangeListener(ElementChangeListener listener)
        {
            DebugOutput.println("----> DynXMLAttribute: (" + m_device.getElement("address") + ") " + "removeElementChangeListener(): " + listener.getClass().toString(), 3);
            super.removeElementChangeListener(listener);
            // Polling exists only to serve listeners, so it stops once the handler reports none
            // remaining.
            if (! m_handler.hasListeners())
            {
                stopPolling();
            }
        }

    /**
     * Passes straight to the superclass.
     */
    public void setElement(String name, Object obj) {
        super.setElement(name,obj);
    }
}
