package com.hp.webapp.tablerock.devkit;

import com.hp.webapp.tablerock.devkit.parser.DeviceInitHandler;
import com.hp.webapp.tablerock.devkit.parser.DeviceLoadHandler;
import com.hp.webapp.tablerock.devkit.parser.DeviceUnloadHandler;
import com.hp.webapp.tablerock.devkit.parser.XMLParser;
import com.hp.webapp.tablerock.devkit.parser.XMLParserException;
import com.hp.webapp.tablerock.devkit.proxy.ConnectionStream;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Class Device represents a device instance.  The Device constructor parses and loads the device definition.  The device
 * would be named by the model information in the registration request The device manipulation interface is defined by
 * five methods getElement, setElement, removeElementChangeListener, addElementChangeListener, and getNameIterator.
 */
public class Device extends AgeKeeper implements IwebAppContainer, IDevKitConstants
{
    /**
     * reference counter, how many pages depend on this
     */
    protected int m_clientRef = 0;
    /**
     * device definition file name
     */
    protected String m_definitionFile;
    /**
     * HashMap of string substitutions to take place
     */
    protected HashMap m_substitutions;
    /**
     * flag showing whether the device is loading
     */
    protected boolean m_bLoading;
    /**
     * flag showing whether the device is loaded
     */
    protected boolean m_bLoaded;
    /**
     * Hashtable map where element is stored
     */
    protected Hashtable m_Map;

    protected DeviceThread m_deviceThread;

    protected String m_threaded;
    protected String m_Model;
    protected String m_address;
    protected String m_port;
    protected String m_connectionType;

    /**
     * Device constructor. All exceptions are handled locally.  Warnings are sent to the DebugOutput class
     *
     * @param model the passed model of the unit.
     * @param address -    the address of the machine.
     * @param port
     * @param baseUrl
     * @param connectionType
     * @param initMap   - the default element values
     * @param substitutionMap
     */
    public Device(String model, String address, String port, String baseUrl, String connectionType, Map initMap, Map substitutionMap) throws DeviceConstructorException
    {
        // Construction runs in a fixed order: the threading flag, the element map and the
        // substitutions are all set before the definition file is resolved and its init part is
        // parsed.
        DebugOutput.println("---> Device: (" + address + ") " + "entering constructor...", 5);
        Manifest configFile = new Manifest("manifest.txt", (String) Preferences.getValue("HomePath"), "defaults");
        m_threaded = configFile.getString("DeviceThreaded");
        // One thread object is made per device, and only getElement starts it, when DeviceThreaded
        // in the manifest is "true".
        this.m_deviceThread = new DeviceThread(this);
        m_Map = new Hashtable();
        m_Map.put("Model", model);               //put  model number in the map (can be stored)
        m_Map.put("ThisDevice", this);           //put this in the map (cannot be stored)
        m_Map.put("address", address);             //put  address in the map (can be stored)
        this.m_connectionType = connectionType;
        // Spaces become underscores, so "Color LaserJet" gives "Color_LaserJet". This form drives
        // the substitutions, the definition file lookup and isModel, while the map's "Model" entry
        // keeps the original text.
        m_Model = model.replace(' ', '_');
        this.m_address = address;
        this.m_port = port;
        m_substitutions = new HashMap();
        m_substitutions.put("Model", m_Model);
        m_substitutions.put("Address", address);
        m_substitutions.put("Port", port);
        m_substitutions.put("BaseURL", baseUrl);
        // Caller entries are copied after the built-in ones, so a caller key such as "Port"
        // overrides the built-in value.
        if(null != substitutionMap)                //if null an exception in the for statement
        {
            for(String key : (Set<String>) substitutionMap.keySet())
            {
                Object val = substitutionMap.get(key);    //destination
                m_substitutions.put(key, val);
            }
        }
        // All three parse passes read this file, so it must be resolved before ParseInit.
        m_definitionFile = DeviceDefinitionFinder.getDefinitionFilename(m_Model, baseUrl);
        m_bLoading = false;
        m_bLoaded = false;
        // The constructor fails only when the init part throws XMLParserException; other
        // exceptions from the parse pass straight through.
        if(! ParseInit(initMap))
        {
            throw new DeviceConstructorException("Could not parse init file");
        }

        DebugOutput.println("---> Device: (" + address + ") " + "exiting constructor...", 5);
    }

    /**
     * Fills m_Map from the init part of the definition, with initMap supplying default values.
     * Returns false only on XMLParserException.
     */
    protected boolean ParseInit(Map initMap)
    {
        DebugOutput.println("---> Device: (" + m_address + ") " + "entering ParseInit()...", 5);
        DeviceInitHandler initHandler = null;
        XMLParser parser = null;
        boolean bParsed = true;

        initHandler = new DeviceInitHandler(initMap, m_Map, m_Model, m_substitutions);
        parser = new XMLParser();
        try
        {
            parser.parseDocument(initHandler, m_definitionFile);
        }
        catch(XMLParserException exception)
        {
            DebugOutput.println("---> Device: (" + m_address + ") " + "ParseInit(): " + m_definitionFile + " could not be parsed.  Constructor failed", 1);
            System.out.println(m_definitionFile + " could not be parsed.  Constructor failed");
            LogFile.msg(m_definitionFile + " could not be parsed.  Constructor failed");
            bParsed = false;
        }

        DebugOutput.println("---> Device: (" + m_address + ") " + "exiting ParseInit()...", 5);
        return bParsed;
    }

    /**
     * Method ParseLoad.
     * This method parses the remainder of the definition
     */
    public synchronized boolean ParseLoad()
    {
        DeviceLoadHandler loadHandler = null;
        XMLParser parser = null;
        boolean bParsed = true;

        DebugOutput.println("---> Device: (" + m_address + ") " + "entering ParseLoad()...", 3);

        if(m_bLoading == false)
        {
            loadHandler = new DeviceLoadHandler(m_Map, m_address, m_substitutions, m_connectionType);
            parser = new XMLParser();
            // Set before parsing, so getElement misses raised during the parse do not start
            // another load.
            m_bLoading = true;
            try
            {
                parser.parseDocument(loadHandler, m_definitionFile);

            }
            catch(XMLParserException exception)
            {
                DebugOutput.println("---> Device: (" + m_address + ") " + "in ParseLoad(): " + m_definitionFile + " could not be parsed.  Device Load failed", 1);
                System.out.println(m_definitionFile + " could not be parsed.  Device Load failed");
                bParsed = false;
            }
            m_bLoading = false;
            m_bLoaded = true;
        }
        DebugOutput.println("---> Device: (" + m_address + ") " + "exiting ParseLoad()...", 3);
        return bParsed;
    }

    /**
     * Method ParseUnload.
     * Parses the unload part of the definition if the device is loaded
     */
    public synchronized boolean ParseUnload()
    {
        DeviceUnloadHandler unloadHandler = null;
        XMLParser parser = null;
        boolean bParsed = true;

        if(m_bLoaded == true)
        {
            unloadHandler = new DeviceUnloadHandler(m_Map, m_address, m_substitutions, m_connectionType);
            parser = new XMLParser();
            m_bLoaded = false;
            try
            {
                parser.parseDocument(unloadHandler, m_definitionFile);
            }
            catch(XMLParserException exception)
            {
                DebugOutput.println("---> Device: (" + m_address + ") " , 1);
                System.out.println(m_definitionFile + " could not be parsed.  " + "Device Unload failed");
                bParsed = false;
            }
        }
        return bParsed;
    }

    /**
     * Method getElement
     * From the passed string name retrieve the corresponding m_map object
     *
     * @return Object
     */
    public Object getElement(String name)
    {
        Object obj = m_Map.get(name);
        if(obj == null)
        {
            if(m_bLoading == false)
            {
                DebugOutput.println("---> Device: (" + m_address + ") " + "getElement(), " + name + " does not exist. Performing ParseLoad() " + "to retrieve from device (" + m_address + ") definition", 1);
                if( (m_bLoading == false) && (m_bLoaded == false))
                {
                   if (m_threaded != null && m_threaded.equals("true")) {
                       m_deviceThread.start();
                   } else {
                       this.ParseLoad();
                   }
                }
                obj = m_Map.get(name);
            }
        }
        touch();
        return obj;
    }

    /**
     * Method setElement
     * From the passed string put in the passed object
     *
     * @param name
     * @param obj
     *
     * @return Object
     */
    public Object setElement(String name, Object obj)
    {
        touch();
        if(obj != null)
        {
            m_Map.put(name, obj);

            obj = m_Map.get(name);
        }
        return obj;
    }

    /**
     * Method getNameIterator
     * Return the name iterator
     *
     * @return Iterator
     */
    public Iterator getNameIterator(String requested)
    {
        touch();
        // The iterator works over the live key set of m_Map.
        return (new NameIterator(requested, m_Map.keySet()));
    }

    /**
     * Method isModel
     * Is it the desired model
     *
     * @param desiredModel
     *
     * @return boolean
     */
    public boolean isModel(String desiredModel)
    {
        boolean bOK = false;
        // Compares against the underscored form, so "laserjet_4" matches a "LaserJet 4" model but
        // "LaserJet 4" does not.
        if(0 == m_Model.compareToIgnoreCase(desiredModel))
        {
            bOK = true;
        }
        return bOK;
    }

    /**
     * Method toString
     *
     * @return String
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("com.hp.webapp.devkit.Device: model=");
        sb.append(m_Model);
        sb.append(", address= " + m_address);
        return sb.toString();
    }

    /**
     * Method incClientRef
     */
    public synchronized void incClientRef()
    {
        m_clientRef++;
        touch();
    }

    /**
     * Method decClientRef
     */
    public synchronized void decClientRef()
    {
        m_clientRef--;
    }

    /**
     * Method retClientRef
     * @return int
     */
    public synchronized int retClientRef()
    {
        return (m_clientRef);
    }

    public String getConnection()
    {
        touch();
        return (m_connectionType);
    }

    /**
     * Replaces any previous stream under "HTTPStreams". The new type reaches only handlers built
     * by later ParseLoad or ParseUnload calls.
     */
    public void setConnection(String connectionType, ConnectionStream newStream)
    {
        m_connectionType = connectionType;
        m_Map.put("HTTPStreams", newStream);
    }

    public void setConnectionType(String connectionType)
    {
        m_connectionType = connectionType;
    }
}
