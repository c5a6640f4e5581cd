package com.hp.webapp.tablerock.devkit;

import com.hp.webapp.tablerock.devkit.parser.DeviceMapHandler;
import com.hp.webapp.tablerock.devkit.parser.XMLParser;
import com.hp.webapp.tablerock.devkit.parser.XMLParserException;
import com.hp.webapp.tablerock.devkit.pml.PMLAttribute;
import com.hp.webapp.tablerock.devkit.pml.SNMPAttribute;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Wraps a real attribute (DynXML, PML or SNMP) and exposes its elements under alias names read
 * from map XML files. m_objects holds the aliases from the map file parsed at construction, and
 * m_Tree holds the aliases loaded by update.
 */
public class MapAttribute extends Attribute
	implements ElementChangeListener
{
	private Attribute m_attribute = null;
	/**
	 * Filled once, in initialize, and cloned by the copy constructor; most lookups check m_Tree
	 * first and fall back to this map.
	 */
	private TreeMap m_objects;
	private String m_MapFilename;

	/**
	 * The MapAttribute constructor initializes the MapAttribute object with default settings.
	 *
	 * @param String the name of the map file
	 * @param DynXMLAttribute is the dynamic attribute object
	 * @see Object
	 */
	public MapAttribute(String mapFile, DynXMLAttribute att)
		throws MapAttributeException
	{
		initialize(mapFile, att);
	}
	
	/**
	 * The MapAttribute constructor initializes the MapAttribute object with default settings.
	 *
	 * @param String the name of the map file
	 * @param PMLAttribute is the real PML attribute object
	 * @see Object
	 */
	public MapAttribute(String mapFile, PMLAttribute att)
		throws MapAttributeException
	{
		initialize(mapFile, att);
	}

	/**
	 * The MapAttribute constructor initializes the MapAttribute object with default settings.
	 *
	 * @param String the name of the map file
	 * @param SNMPAttribute is the real SNMP attribute object
	 * @see Object
	 */
	public MapAttribute(String mapFile, SNMPAttribute att)
		throws MapAttributeException
	{
		initialize(mapFile, att);
	}
	
	/**
	 * The MapAttribute initialize method initializes all MapAttribute Attributes with default
     * settings.
	 *
	 * @param String the name of the map file
	 * @param Attribute is the real attribute object
	 * @see DynXMLAttribute
	 */
	public void initialize(String mapFile, Attribute att)
		throws MapAttributeException
	{
		m_attribute = att;
		m_device = m_attribute.getDevice();

		// Plain concatenation with no separator inserted, so HomePath and mapFile must supply the
		// separator between them.
		m_MapFilename = Preferences.getValue("HomePath") + mapFile;
		m_objects = new TreeMap();
		// A parse failure aborts construction, so no instance ever exists without a parsed alias
		// map.
		if(!parseMapFile(m_objects))
			throw new MapAttributeException("MapAttribute: Constructor: Unable to parse the Map XML file. Constructor failed.");
	}
  
	/**
	 * The MapAttribute duplicate method will create a new instance of that attribute type and
     * deep copy it.
	 *
	 * @see Attribute
	 */
	public Attribute duplicate()
	{
		return new MapAttribute(this);
	}

	/**
	 * The MapAttribute constructor initializes the MapAttribute object with default settings.
	 *
	 * @param MapAttribute is the attribute to do a deep copy on.
	 * @see Object
	 */
	public MapAttribute(MapAttribute attribute)
	{
		super(attribute);
		// The wrapped attribute is duplicated, and the copy gets its own alias map and file name.
		m_attribute = attribute.m_attribute.duplicate();
		m_objects = (TreeMap)attribute.m_objects.clone();
		m_MapFilename = attribute.m_MapFilename;
	}

	/**
	 * The parseMapFile method parses the map xml file. If the file was successfully parsed the
     * service containers information will be loaded up in the tree.
	 *
	 * @return boolean true if successfully able to parse the map file.
	 * @see XMLParser
	 */
	private boolean parseMapFile(Map objects)
	{
		boolean retValue = true;
		DeviceMapHandler handler;
		XMLParser parser;

		// The handler writes parsed aliases straight into the map passed in: m_objects at
		// construction, m_Tree on update.
		handler = new DeviceMapHandler(objects);
		parser = new XMLParser();

		try
		{
			parser.parseDocument(handler, m_MapFilename);
		}
		catch(XMLParserException e)
		{
			System.out.println(m_MapFilename + " could not be parsed.");
			retValue = false;
		}
		
		return(retValue);
	}
	
	/**
	 * The synchronizeContainers method will check the services object and make sure everything
     * there got successfully parsed.  If not removed it.
	 *
	 * @see Attribute
	 */
	private void synchronizeContainers()
	{	
		String alias;
		String element;
		String container;
	
		NameIterator names = (NameIterator)this.getNameIterator(null);
		while(names.hasNext())
		{
			alias = (String)names.next();
			element = (String)m_Tree.get(alias);
			int index = element.indexOf("#");
			container = (index > 0) ? element.substring(0, index) : element;
			if(!m_attribute.getExactNameIterator(container).hasNext())
			{
				m_Tree.remove(alias);
			}
		}
	}
	
	/**
	 * The MapAttribute getXmlFilename method will return the XML filename without its path.
	 *
	 * @return String - The filename of the XML file - www/bacon1234.xml
     *                     Example:  bacon1234.xml
	 * @see String
	 */
	private String getXmlFilename(String filename)
	{
		// Returns "" when the name has no ".xml". Otherwise it cuts at the first ".xml" and keeps
		// only the text after the last '/', e.g. "www/sub/bacon1234.xml?x=1" gives
		// "bacon1234.xml". Backslashes are not treated as separators.
		String results = "";
		int extIndex = filename.indexOf(".xml");
		if(extIndex > -1)
		{
			String tempFilename = filename.substring(0, extIndex);
			// Now we have www/bacon1234 - now I need to parse the path.
			int pathIndex = tempFilename.lastIndexOf("/");
			if(pathIndex > -1)
			{
				tempFilename = tempFilename.substring(pathIndex + 1);
			}
			results = tempFilename + ".xml";
		}
		return(results);
	}
	
	/**
	 * The MapAttribute getLastError method returns a string identifying the last error.
	 *
     * @return String a message describing the last error that occurred 
	 * @see Attribute
	 */
	public String getLastError()
	{
		return (m_attribute.getLastError());
	}

	/**
	 * The MapAttribute getNameIterator method returns a iterator object with all aliases
     * that match or start with the partial string.
	 *
	 * @param String is a string that contain a partial attribute name.
	 * @return NameIterator object of all aliases matching partial string.
	 * @see Attribute
	 */
	public Iterator getNameIterator(String partial)
	{
		TreeMap tree = null;
		// Iterates over a clone taken under the lock, so callers may remove entries from m_Tree
		// while walking the names.
		synchronized(this)
		{
			tree = (TreeMap) m_Tree.clone();
		}
		return new NameIterator(partial, tree.keySet());
	}
	
	/**
	 * The MapAttribute getNextElement method gets an Map element based on a pml name.
     * The parameter for the getElement method cannot be null.
	 *
	 * @param String name of pml attribute.
	 * @return Object of the pml attribute value
	 * @see Object
	 */
	public Object[] getNextElement(String attName)
	{
		Object[] results = null;
		// Looks only in m_objects, not m_Tree. An unmapped name containing '.' is passed through
		// as a raw element name, and one without '.' yields null.
		String tempMapAtt = (String)m_objects.get(attName);
		if(tempMapAtt == null)
		{
			if(attName.indexOf(".") < 0)
			{
				return(results);
			}
			tempMapAtt = attName;
		}
		// Now I need to query my pml representation for this service.
		// Both my normal tree and my dynamic tree.
		results = m_attribute.getNextElement(tempMapAtt);
		return(results);
	}
	
	/**
	 * The MapAttribute getDynElement method gets an Map element based on a pml name.
     * The parameter for the getDynElement method cannot be null.
	 *
	 * @param String name of pml attribute.
	 * @return Object of the pml attribute value
	 * @see Object
	 */
	public Object getDynElement(String attName, String service)
	{
		Object results = null;
		// m_Tree wins over m_objects, and null is returned when neither map knows the alias.
		String tempMapAtt = (String)m_Tree.get(attName);
		if(tempMapAtt == null)
		{
			if(m_objects != null)
			{
				tempMapAtt = (String)m_objects.get(attName);
			}
			if(tempMapAtt == null)
			{
				return(results);
			}
		}
		// Now I need to query my pml representation for this service.
		// Both my normal tree and my dynamic tree.
		results = m_attribute.getDynElement(tempMapAtt, service);
		return(results);
	}

	/**
	 * The MapAttribute getElement method gets an Service Container element based on
     * a pml name.  The parameter for the getElement method cannot be null.
	 *
	 * @param String name of pml attribute.
	 * @return Object Based on the pml attribute that was
	 * @see Object
	 */
	public Object getContainerElement(String attName)
	{
		Object results = null;
		// Unlike getDynElement, there is no fallback to m_objects here.
		String tempMapAtt = (String)m_Tree.get(attName);
		if(tempMapAtt == null)
		{
			return(results);
		}
		// Now I need to query my pml representation for this service.
		results = m_attribute.getElement(tempMapAtt);
		return(results);
	}
	
	/**
	 * The MapAttribute setContainerElement method sets the Services element in the dev kit
     * NOT the device.  You need to Update to pull changes.
	 *
	 * @param String is the name of member you want to set
	 * @param Object is the object you want that member to be set to
	 * @see Object
	 */
	public void setContainerElement(String attName, Object value)
	{
		String tempMapAtt = (String) m_Tree.get(attName);
		// Unknown aliases are ignored silently.
		if(tempMapAtt != null)
		{
			m_attribute.setElement(tempMapAtt, value);
		}
	}

	/**
	 * The MapAttribute setMultipleElements method attempts to set multiple services values.  If
     * the call succeed then setMultipleElements will attempt to sync to the device, otherwise it
     * will return false.
     *
     * @param Map containing all the objects including pml alias as keys, pml values, and services
     *				 will be updated.
	 * @return returns a boolean value representing success or failure,
	 * @see java.util.HashMap
	 */
	public boolean setMultipleElements(Map objects)
	{
		// Keys are translated to element names, with m_Tree taking precedence over m_objects, and
		// unmapped keys are dropped. If two aliases map to one element, the one iterated last
		// wins. An empty map is still passed on.
		TreeMap temp = new TreeMap();
		Set objectSet = objects.keySet();
		for(Iterator it = objectSet.iterator(); it.hasNext();)
		{
			String key = (String) it.next();
			Object value = objects.get(key);
			String tempMapAtt = (String) m_Tree.get(key);
			if(tempMapAtt == null)
			{
				tempMapAtt = (String)m_objects.get(key);
			}
			if(tempMapAtt != null)
			{
				temp.put(tempMapAtt, value);
			}
		}
		return(m_attribute.setMultipleElements(temp));
	}

	/**
	 * The MapAttribute update method reruns the device command to get the new values. Since it
     * is dependent on the attribute being used it is pure virtual.
	 *
	 * @param String will be the command that the update method wants to use to update the object
	 * @param String is the file name and path of the map xml
	 * @see PMLAttribute
	 */
	public boolean update(String cmd, String file)
	{
		boolean retValue = false;
		// The map file is re-rooted under the device's product folder, e.g. "www/bacon1234.xml"
		// becomes HomePath + baseProductURI + "/bacon1234.xml". A name without ".xml" returns
		// false and changes nothing.
		String results = getXmlFilename(file);
		if(!results.equalsIgnoreCase(""))
		{
			String tempFilePath = 
			Preferences.getValue("HomePath") + 
			(String)m_device.getElement("baseProductURI") + "/";
			
			// This is set before parsing, so it stays changed even if the parse fails.
			m_MapFilename = tempFilePath + results;
			// Now I need to parse the file that I am told.
			if(cmd.equals("Complete"))
			{
				// Need to insure blank containers are removed.
				m_Tree.clear();
			}
			
			// A "Complete" update starts from an empty m_Tree so that aliases missing from the new
			// file disappear; other commands merge into the existing entries. m_objects is never
			// touched here.
			retValue = parseMapFile(m_Tree);
			if(retValue)
			{
				// With map I will always assume I want to do the update in whatever
				// my real attribute does.  If that function doesn't exist for the object
				// then it's false.  It will get a Complete on the initial outlook.
				if(cmd.equals("NoUpdate"))
					return(retValue);
				retValue = m_attribute.update(cmd, file);
			}
		}
		return(retValue);
	}

	/**
	 * protected getInternalElement
	 *
	 * This method is used for integrating with the internal dev kit for debugging.
	 * WARNING!!! This method should only be used by the developers of this
	 * kit or for other tools.
	 */
	protected Object getInternalElement(String elemName)
	{
		return(m_attribute.getInternalElement(elemName));
	}

	/**
	 * protected setInternalElement
	 *
	 * This method is used for integrating with the internal dev kit for debugging.
	 * WARNING!!! This method should only be used by the developers of this
	 * kit or for other tools.
	 */
	protected void setInternalElement(String elemName, Object value)
	{
		m_attribute.setInternalElement(elemName, value);
	}

	/**
	 * elementChange method receives events from the real attribute and
	 * forwards them to this attribute's listeners under the mapped alias.
	 *
	 * @param ElementChangeEvent - The event received from the real attribute
	 * @see Attribute
	 */
	public void elementChange(ElementChangeEvent event)
	{
		/*
		** Handle events from the real PML attribute, i.e. those
		** for ':::' forms and send them on as they come in.
		*/
		String name = event.getElemName();
		// Names starting with ":::" are forwarded unchanged, matching how addElementChangeListener
		// registers them.
		if (name.startsWith(":::"))
		{
			super.fireElementChangeEvent(name,
				event.getOldValue(),
				event.getNewValue());
		}
		
		/*
		** For other events, we need to map the element name received back to the PML alias
		*/
		else
		{
			// The reverse lookup uses m_objects only; changes to unmapped elements, or to those
			// mapped only through m_Tree, are dropped.
			String alias = (String)getKeyFromValue(m_objects, name);
			if (alias != null)
			{
				super.fireElementChangeEvent(alias,
					event.getOldValue(),
					event.getNewValue());
			}
		}
	}
	
	/**
	 * addElementChangeListener method
	 *
	 * @param ElementChangeListener - Object that will receive the events
	 * @param HashSet - Names of elements or "ALL" for everything
	 * @return Map - Containing any failed addition names
	 * @see Attribute
	 */
	public Map addElementChangeListener(ElementChangeListener listener, Set names) 
		throws ElementChangeListenerException
	{
		/*
		** Build a list of names - the one passed in, and the version
		** converted to a PML alias (if there is one
		*/
		Set aliasSet = new HashSet();
		// The caller is registered with the base class under alias names, and this object is
		// registered with the wrapped attribute under element names, so elementChange can
		// translate events back. Names that neither start with ":::" nor appear as keys in
		// m_objects are left out of both sets.
		Set pmlSet = new HashSet();
		
		for (Iterator iter = names.iterator(); iter.hasNext(); )
		{
			String name = (String)iter.next();
			
			if (name.startsWith(":::"))
			{
				aliasSet.add(name);
				pmlSet.add(name);
			}
			else
			{
				String pmlAlias = (String)m_objects.get(name);
				if (pmlAlias != null)
				{
					aliasSet.add(name);
					pmlSet.add(pmlAlias);
				}
			}
		}
		
		/*
		** Add the listener and request that it be transferred to our
		** own list as well.
		*/
		super.addElementChangeListener(listener, aliasSet);
		// Failed names come from the wrapped attribute, so they are element names, not aliases.
		return m_attribute.addElementChangeListener(this, pmlSet);
	}
	
	/**
	 * removeElementChangeListener method
	 *
	 * @param ElementChangeListener - Object that will receive the events
	 * @see Attribute
	 */
	public void removeElementChangeListener(ElementChangeListener listener)
	{
		super.removeElementChangeListener(listener);
		// This object stays registered with the wrapped attribute while any listener remains here.
		if(!m_handler.hasListeners())
		{
			m_attribute.removeElementChangeListener(this);
		}
	}
	
	/**
	 * removeElementChangeListener method
	 *
	 * @param ElementChangeListener - Object that will receive the events
	 * @param HashSet - Names of elements or "ALL" for everything
	 * @see Attribute
	 */
	public void removeElementChangeListener(ElementChangeListener listener, Set names)
	{
		super.removeElementChangeListener(listener, names);
		
		// This uses the same name-to-element translation as addElementChangeListener. Names that
		// another listener here still follows stay registered with the wrapped attribute.
		Set followed = new HashSet();
		for (Iterator iter = m_handler.getListeners().values().iterator(); iter.hasNext(); )
		{
			followed.addAll((Set)iter.next());
		}
		Set pmlSet = new HashSet();
		for (Iterator iter = names.iterator(); iter.hasNext(); )
		{
			String name = (String)iter.next();
			
			if (followed.contains(name))
			{
				continue;
			}
			if (name.startsWith(":::"))
			{
				pmlSet.add(name);
			}
			else
			{
				String pmlAlias = (String)m_objects.get(name);
				if (pmlAlias != null)
				{
					pmlSet.add(pmlAlias);
				}
			}
		}
		
		m_attribute.removeElementChangeListener(this, pmlSet);
	}
	
	/**
	 * MapAttribute toString method
	 *
	 * @return String will display the contents of the MapAttribute
	 * @see String
	 */
	public String toString()
	{
		StringBuffer buff;
		
		buff = new StringBuffer("com.hp.webapp.devkit.MapAttribute: ");
		buff.append("filename = ");
		buff.append(m_MapFilename);
		buff.append("\r\n");

		String alias;
		// Only the aliases in m_Tree are listed; the construction-time aliases in m_objects are
		// not.
		Iterator aliases = m_Tree.keySet().iterator();
		while(aliases.hasNext())
		{
			alias = (String) aliases.next();
			buff.append("  - ");
			buff.append(alias);
			buff.append(" = '");
			buff.append(m_attribute.getElement((String)m_Tree.get(alias)));
			buff.append ("'\r\n");
		}
		
		return(buff.toString());
	}

}
