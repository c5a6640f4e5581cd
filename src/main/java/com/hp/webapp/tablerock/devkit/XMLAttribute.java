package com.hp.webapp.tablerock.devkit;

import com.hp.webapp.tablerock.devkit.parser.AttributeHandler;
import com.hp.webapp.tablerock.devkit.parser.XMLParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Extends the Attribute class and implements the load method. It
 * populates the attribute tree by parsing data from a specified
 * XML file.
 */

public class XMLAttribute extends Attribute
{
	protected String    m_filename;
	
	/**
	 * constructor initializes the xml attribute object with default settings.
	 *
	 * @param String the name of the xml file
	 * @see Object
	 */
	public XMLAttribute(String filename)
	{
		// verifyFilename returns "" for a missing file; then nothing is loaded and m_updateTarget
		// stays unset. m_updateTarget keeps the name as given, not the resolved path.
		m_filename = verifyFilename(filename);
		if(!m_filename.equals(""))
		{
			load(m_filename);
			m_updateTarget = filename;
		}
		else
		{
			System.out.println("XMLAttribute: constructor: parsing failed with file: " + filename);
		}
	}

	/**
	 * Constructor initializes the xml attribute object with default settings.
	 *
	 * @param stream data
	 * @see Object
	 */
	public XMLAttribute(ByteArrayInputStream stream)
	{
		// With a stream, m_filename stays null.
		if(stream != null)
		{
			load(stream);
		}
		else
		{
			System.out.println("XMLAttribute: constructor: parsing failed with file: " + stream);
		}
	}

	/**
	 * Constructor used when duplicating XMLAttribute.
	 *
	 * @param XMLAttribute is the from XMLAttribute Object.
	 * @see Attribute
	 */
	public XMLAttribute(XMLAttribute attribute)
	{
		super(attribute);
		m_filename = attribute.m_filename;
	}

	/**
	 * The load method is used to parse the XML source file and
	 * add data to our attribute tree..
	 *
	 * @param String represents the filename
	 * @return boolean signifies whether the load was successful
	 */
	protected boolean load(String filename)
	{
		boolean retVal = true;
		AttributeHandler handler = new AttributeHandler(m_Tree);
		XMLParser parser = new XMLParser();                    
		try
		{
			// A false return records the parser's last error, but an exception is only logged and
			// leaves the last error unchanged.
			if(!parser.parseDocument(handler, filename)) // Will this hang if it takes forever to parse
			{
				retVal = false;
				setLastError(parser.getLastError());
			}
		}
		catch(Exception e)
		{
			System.out.println("XMLAttribute: constructor: parsing failed: " +  e.toString());
			LogFile.msg("XMLAttribute: constructor: parsing failed: " +  e.toString());
			retVal = false;
		}
		return(retVal);
	}
	
	/**
	 * The load method is used to parse the XML source and
	 * add data to our attribute tree..
	 *
	 * @param String represents the xml data
	 * @return boolean signifies whether the load was successful
	 */
	protected boolean load(ByteArrayInputStream xmlData)
	{
		boolean retVal = true;
		AttributeHandler handler = new AttributeHandler(m_Tree);
		XMLParser parser = new XMLParser();                    
		try
		{
			if(!parser.parseStream(handler, xmlData)) // Will this hang if it takes forever to parse
			{
				retVal = false;
				setLastError(parser.getLastError());
			}
		}
		catch(Exception e)
		{
			System.out.println("XMLAttribute: constructor: parsing failed: " +  e.toString());
			LogFile.msg("XMLAttribute: constructor: parsing failed: " +  e.toString());
			retVal = false;
		}
		return(retVal);
	}

	/**
	 * toString method
	 * @return String will display the contents of the XMLAttribute
	 * @see String
	 */
	public String toString()
	{
		StringBuffer buff = new StringBuffer("com.hp.webapp.devkit.XMLAttribute: ");
		buff.append("filename = ");
		buff.append(m_filename);
		buff.append("\r\n");
		
		TreeSet sortedKeys = new TreeSet(m_Tree.keySet());
		Iterator keys = sortedKeys.iterator();
		
		while(keys.hasNext())
		{
			String key = (String) keys.next();
			buff.append("  - ");
			buff.append(key);
			buff.append(" = '");
			buff.append(m_Tree.get(key));
			buff.append ("'\r\n");
		}
		
		return buff.toString();
	}

	/**
	 * The update method reruns the webpage to get the new values.
	 *
	 * @param String will be the command that the update method wants to use to update the object
	 * @param String is the key or url of the page to update
	 */
	public boolean update(String cmd, String file)
	{
		boolean retValue = false;
		String  filePath = file;
		
		// The key lookup must happen before "Complete" clears the tree. The path goes to load
		// without verifyFilename; the parser resolves a relative path against HomePath.
		if(m_Tree.containsKey(file))
		{
			filePath = (String) m_Tree.get(file);
		}
		if(cmd.equals("Complete"))
		{
			// Need to insure that the container is blank.
			m_Tree.clear();
		}
		retValue = load(filePath);
		return(retValue);
	}

	/**
	 * The duplicate method will create a new instance of that attribute type and
	 * deep copy it.
	 *
	 * @see Attribute
	 */
	public Attribute duplicate()
	{
		return new XMLAttribute(this);
	}
	
	/**
	 * verifyFilename will check to see if the filename supplied is something that should
	 * be attempted to get parsed or not.
	 */ 
	private String verifyFilename(String filename)
	{
		File targetFile = new File(filename);
		if(!targetFile.isAbsolute())
		{
			// Relative names are resolved against the home path.
			targetFile = new File(Preferences.getValue("HomePath") + filename);
		}
		// exists is also true for a directory, which passes this check.
		if(targetFile.exists())
		{
			return(targetFile.getAbsolutePath());
		}
		return("");
	}
}
