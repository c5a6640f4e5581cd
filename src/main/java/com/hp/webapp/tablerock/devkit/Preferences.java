package com.hp.webapp.tablerock.devkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.TreeMap;

/**
 * All state is static. A constructor must run before setElement or getValue, or m_prefs is null,
 * and each construction replaces the whole map.
 */
public class Preferences
{
	public final static String KEY_DEBUG                = "Debug";
	public final static String KEY_STANDARDOUT          = "StandardOut";
	public final static String KEY_DEBUG_LEVEL          = "DebugLevel";
	public final static String KEY_GET_ROOT_DIR         = "GetRootDir";

	private static String      m_rootDirectory;

	private static TreeMap     m_prefs;

	public final static String DEV_HOME_PAGE_LINK       = "/hp/device/this.LCDispatcher";
	public final static String DEV_HOME_PAGE_PAGE_LINK  = "/hp/device/this.LCDispatcher?dispatch=html";
	public final static String XML_BASIC_CONTENT        = "/hp/device/static.xml";
	public final static String XML_ALERTS_CONTENT       = "/hp/device/alerts.xml";

	public static PrintWriter pw;

	/*
	** Constructor takes as its only parameter the root driectory of the Java
	** project where the KIT is in use.
	*/
	public Preferences(String rootDirectory)
	{
		m_prefs = new TreeMap();
		m_rootDirectory = rootDirectory;
		setElement(Preferences.KEY_GET_ROOT_DIR, m_rootDirectory);
	}

	public static void setElement(Object key, Object data)
	{
		m_prefs.put(key, data);
	}

	public static Object getValue(Object key)
	{
		return(m_prefs.get(key));
	}

	public static TreeMap getPreferences()
	{
		return(m_prefs);
	}

	public static void openDebugOutputSources()
	{
		Integer       debug         = null;
		Integer       standardOut   = null;

		try
		{
			// A missing or non-numeric Debug or StandardOut value resets both to 0, which turns
			// debug output off.
			debug         = new Integer((String) getValue(KEY_DEBUG));
			standardOut   = new Integer((String) getValue(KEY_STANDARDOUT));
		}
		catch (Exception e)
		{
			debug         = new Integer(0);
			standardOut   = new Integer(0);
		}
		if (debug.intValue() == 1)
		{
			try
			{
				Integer debugLevel = new Integer((String) getValue(KEY_DEBUG_LEVEL));
				// The second argument is true only when StandardOut is non-zero. A missing or
				// non-numeric DebugLevel is swallowed, and no DebugOutput is created.
				if(standardOut.intValue() == 0)
				{
					new DebugOutput(true, false, debugLevel);
				}
				else
				{
					new DebugOutput(true, true, debugLevel);
				}
			}
			catch (Exception e)
			{

			}
		}
	}

	public static void writeDebugFile(String line)
	{
		Integer       debug       = null;
		Integer       standardOut = null;

		// Keeps outputting when there is no where to go.
		try
		{
			debug       = new Integer((String) getValue(KEY_DEBUG));
			standardOut = new Integer((String) getValue(KEY_STANDARDOUT));
		}
		catch (Exception e)
		{
			debug         = new Integer(0);
			standardOut   = new Integer(0);
		}
		// Output goes to pw only when Debug is 1, StandardOut is 0 and pw has been assigned.
		if ((debug.intValue() == 1) && (standardOut.intValue() == 0))
		{
			if(pw != null)
			{
				pw.print(line);
				pw.flush();
			}
		}
	}
	
	public static void writeDebugFile(char inChar)
	{
		Integer       debug       = null;
		Integer       standardOut = null;

		// Keeps outputting when there is no where to go.
		try
		{
			debug       = new Integer((String) getValue(KEY_DEBUG));
			standardOut = new Integer((String) getValue(KEY_STANDARDOUT));
		}
		catch (Exception e)
		{
			debug         = new Integer(0);
			standardOut   = new Integer(0);
		}
		if ((debug.intValue() == 1) && (standardOut.intValue() == 0))
		{
			if(pw != null)
			{
				pw.print(inChar);
				pw.flush();
			}
		}
	}
	public static void closeDebugFile()
	{
		Integer       debug       = null;
		Integer       standardOut = null;

		// Keeps outputting when there is no where to go.
		try
		{
			debug       = new Integer((String) getValue(KEY_DEBUG));
			standardOut = new Integer((String) getValue(KEY_STANDARDOUT));
		}
		catch (Exception e)
		{
			debug         = new Integer(0);
			standardOut   = new Integer(0);
		}
		if ((debug.intValue() == 1) && (standardOut.intValue() == 0))
		{
			if(pw != null)
			{
				pw.close();
				// Clearing pw makes later writes skip silently.
				pw = null;
			}
		}
	}

	/*
	** Note:
	** - "defaults" section should always be modified by hand
	** - "config" section should always be modified by webapp tools
	*/
	public static void LoadPreferences(String className)
	{
		Manifest         manifest;
		Object           key         = null;
		Object           value       = null;

		// Try & create a manifest
		manifest = new Manifest("manifest.txt", m_rootDirectory, className);

		// Try find the default section
		try
		{
			Manifest.ManifestElement mElement;
			// Entries must be keyed 0 to size-1. A gap yields a null element, the resulting
			// exception ends the loop, and HomePath and debug setup are skipped.
			Hashtable section = Manifest.getSection("defaults");
			for (int i=0; i < section.size(); i++)
			{
				mElement = (Manifest.ManifestElement)section.get(new Integer(i));
				m_prefs.put(mElement.m_sKey, mElement.m_sValue);
			}
			// Put the root directory in the hash
			m_prefs.put("HomePath", m_rootDirectory);
			openDebugOutputSources();
		}
		catch (Exception e)
		{
			System.out.println("LoadPreferences - Could not find defaults section.");
			LogFile.msg("LoadPreferences - Could not find defaults section. Error:" + e.getMessage());
		}
	}
	
	public static int writeINIFileString(String newKey, String newValue, String fileName)
	{
		String tempFileName = fileName + ".tmp";
		String curLine;
		try
		{
			String tempFilePath = tempFileName;
			BufferedReader br = new BufferedReader(new FileReader(new File(fileName)));
			PrintWriter    pi = new PrintWriter(new FileWriter(new File(tempFilePath)), true);
			while((curLine = br.readLine()) != null)
			{
				// The key before "=" is matched trimmed and case-insensitively, so key "Debug" keeps
				// "DebugLevel=..." lines. The new pair is always appended at the end. Returns 0 on
				// success and -1 on an I/O error or when the new file can't take the old one's name.
				if(!curLine.split("=", 2)[0].trim().equalsIgnoreCase(newKey))
				{
					// If this is not the key that I am looking for write it somewhere else.
					pi.println(curLine);
				}
			}
			pi.println(newKey + "=" + newValue);
			br.close();
			pi.close();
			File sourceFile = new File(tempFilePath);
			File newFile    = new File(fileName);
			newFile.delete();
			if(!sourceFile.renameTo(newFile))
			{
				return(-1);
			}
		}
		catch(IOException e)
		{
			return(-1);
		}
		return(0);
	}
}
