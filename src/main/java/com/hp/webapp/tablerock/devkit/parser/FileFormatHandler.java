/*
 * Checks the Format and Version header of a file: text inside Format must equal the format string
 * given to the constructor, and text inside Version must parse as a float of at least 1.1, or
 * UnexpectedXMLValueException stops the parse. The two flags record which of the two tags is open.
 * onValue reads them, and onEndTag clears them so that text after the tag is rejected.
 */
package com.hp.webapp.tablerock.devkit.parser;

public class FileFormatHandler extends XMLHandler implements IParserConstants
{

	protected String m_SupportedFormat;
	protected boolean m_bFormat;
	protected boolean m_bVersion;
	
	
	public FileFormatHandler(String szSupportedFormat)
	{
		m_SupportedFormat = szSupportedFormat;
		m_bFormat = false;
		m_bVersion = false;
	}
	
	
	public boolean onBeginTag(String szTagName)
	{
		boolean bHandled = true;
		
		if (szTagName.equals("Format"))
		{
			m_bFormat = true;
			m_bVersion = false;
		}
		else if (szTagName.equals("Version"))
		{
			m_bVersion = true;
			m_bFormat = false;
		}
		else
		{
			bHandled = false;
		}
		
		return bHandled;
	}


	public boolean onEndTag(String szTagName)
	{
		boolean bHandled = false;
		
		if (m_bFormat && szTagName.equals("Format") ||
            m_bVersion && szTagName.equals("Version") )
		{
			m_bFormat = false;
			m_bVersion = false;
			bHandled = true;
		}
		
		return bHandled;
	}


	public void onValue(String szValue) throws UnexpectedXMLValueException
	{
		if (m_bFormat)
		{
			if (!szValue.equals(m_SupportedFormat))
			{
				System.out.println("Unsupported File Format: " + szValue);
				throw new UnexpectedXMLValueException("Unsupported File Format");
			}
		}
		else if (m_bVersion)
		{
			try
			{
				// 1.1f is the lowest accepted version: "1.1" and "2" pass and "1.05" throws. Text
				// such as "v1" fails to parse and throws with the format message instead.
				if (Float.parseFloat(szValue) < 1.1f)
				{
					System.out.println("Unsupported File Version: " + szValue);
					throw new UnexpectedXMLValueException("Unsupported File Version");
				}
			}
			catch (NumberFormatException nfe)
			{
				System.out.println("FileFormatHandler: onValue: Invalid float value format");
				throw new UnexpectedXMLValueException("Invalid File Version format");
			}
		}
		else
		{
			throw new UnexpectedXMLValueException("Unexpected value in FileFormat");
		}
	}
	

}
