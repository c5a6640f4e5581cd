package com.hp.webapp.tablerock.devkit;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Extends the Attribute class and implements the load method. It
 * populates the attribute tree by parsing data from a specified 
 * properties file.
 */
public class PropAttribute extends Attribute
{
 	private String    m_filename;
    
	/**
	 * The PropAttribute constructor initializes the PropAttribute object with default settings.
	 *
	 * @param String the name of the prop file
	 * @see Object
	 */
	public PropAttribute(String filename)
	{
		// With a null filename the tree stays empty and m_filename stays null.
		if (filename != null)
		{
			m_filename = filename;
			// A failed load is only logged; the object is still built with whatever was read.
			load(filename);
		}
	}
	
	/**
	 * Constructor used when duplicating PropAttribute.
	 *
	 * @param PropAttribute is the from PropAttribute Object.
	 * @see Attribute
	 */
	public PropAttribute(PropAttribute attribute)
	{
		super(attribute);
		m_filename = attribute.m_filename;
	}

	/**
	 * The PropAttribute load method will captures the name value pairs
     * found in the given properties file.
     * 
	 * @param String represents the filename
	 * @return boolean signifies whether the load was successful
	 * @see Attribute
	 */
	public boolean load(String filename)
	{
		boolean retVal = true;
		try 
		{
			FileInputStream propFile = new FileInputStream(filename);
			Properties properties = new Properties();
			properties.load(propFile);
			propFile.close();

			Enumeration names = properties.propertyNames();
			StringBuffer name  = new StringBuffer();
			
			while (names.hasMoreElements()) 
			{
				// StringBuffer.delete clamps the end index to the length, so deleting up to
				// capacity empties the buffer.
				name.delete(0, name.capacity());
				name.append(names.nextElement());
				m_Tree.put(name.toString(), properties.getProperty(name.toString()));
			}
		} 
		catch (Exception e) 
		{
			System.out.println("PropAttribute::load: Exception: " + e.getMessage());
			LogFile.msg("PropAttribute::load: Exception: " + e.getMessage());
			retVal = false;
		}
		return retVal;
	}
 
	/**
	 * PropAttribute toString method
	 * @return String will display the contents of the PropAttribute
	 * @see String
	 */
	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		buff.append("com.hp.webapp.devkit.PropAttribute: ");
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
	 * The PropAttribute duplicate method will create a new instance of that attribute type and
     * deep copy it.
	 *
	 * @see Attribute
	 */
	public Attribute duplicate()
	{
		return new PropAttribute(this);
	}
 
	public boolean update(String cmd, String file)
	{
		boolean retValue = false;
		String filePath = file;
		
		// The key lookup must happen before "Complete" clears the tree. Without "Complete", new
		// values are merged over old ones.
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
}
