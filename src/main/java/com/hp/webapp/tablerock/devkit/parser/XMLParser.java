package com.hp.webapp.tablerock.devkit.parser;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * SAX content handler that forwards every event to one XMLHandler. That handler must accept every
 * tag, or parsing stops with a SAXException.
 */
public class XMLParser implements ContentHandler
{
	public XMLParser()
	{
		m_currentHandler = null;
		m_currentDocumentName = null;
		m_locator = null;
		m_text = new StringBuffer();
		m_lastError = null;
	}
	

	/**
	 * Resolves the name, opens the file and parses it. Returns true on success; every failure is
	 * thrown as XMLParserException.
	 */
	public boolean parseDocument(XMLHandler initialHandler, String szDocName) throws XMLParserException
	{
		boolean bRet = false;
		try
		{
			m_currentDocumentName = szDocName;
			String filename = verifyFilename(szDocName);
			// verifyFilename returns "" when the file does not exist.
			if(filename.equals(""))
			{
				DebugOutput.println("XMLParser: ParseDocument: parsing failed with file: " + filename,1);
				throw new XMLParserException("Parse failed: Device folder and files not found.");
			}
			InputStream is = new FileInputStream(filename);
			try
			{
				bRet = parseStream(initialHandler, is);
			}
			finally
			{
				is.close();
			}
		}
		catch (XMLParserException xmlpe)
		{
			// Rethrown unchanged so the general catch below does not wrap it a second time.
			throw xmlpe;
		}
		catch (Exception e)
		{
			System.out.println("XMLParser::parseDocument: exception: " + e.toString());
			e.printStackTrace();
			// The newest error is put in front of earlier ones. The first time, the tail reads
			// "null".
			m_lastError = e.toString() + " - " + m_lastError;
			throw new XMLParserException("Parse failed: " + e.toString());
		}
		
		return bRet;
	}


	public boolean parseStream(XMLHandler initialHandler, InputStream is) throws XMLParserException
	{
		boolean bRet = false;
		
		// With a null handler nothing is parsed and false is returned.
		if (null != initialHandler)
		{
			try
			{
				m_currentHandler = initialHandler;
                
                //Xerces
                SAXParser sp = new SAXParser();
				sp.setContentHandler(this);
				// external entities are not loaded
				sp.setEntityResolver(new EntityResolver()
				{
					// Every entity resolves to an empty input, so nothing outside the given stream
					// is opened.
					public InputSource resolveEntity(String publicId, String systemId)
					{
						return new InputSource(new StringReader(""));
					}
				});
				sp.parse(new InputSource(is));
				
				bRet = true;
			}
			catch (Exception e)
			{
				System.out.println("XMLParser::parseDocument: exception: " + e.toString());
				e.printStackTrace();
				m_lastError = e.toString() + " - " + m_lastError;
				throw new XMLParserException("Parse failed: " + e.toString());
			}
		}

		return bRet;
	}
	
	public String getLastError()
	{
		return m_lastError;
	}
	
	/**
	  *	ContentHandler stuff 
	  * ====================
	  */
	public void	startDocument() throws SAXException
	{
		m_text.setLength(0);
		m_currentHandler.onDocumentStart(m_currentDocumentName);
	}

    public void	endDocument() throws SAXException
    {
    	try
    	{
    		m_currentHandler.onDocumentEnd();
    	}
    	catch (Exception e)
    	{
    		m_lastError = "endDocument error: " + e.toString();
    		throw new SAXException("endDocument error", e);
    	}
    }

    public void	startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes atts) throws SAXException 
	{
		flushText();
		// Attributes are passed only after onBeginTag accepts the tag, so a handler can reset its
		// state there before they arrive. The result of onAttribute is ignored, so unclaimed
		// attributes are dropped.
		if (m_currentHandler.onBeginTag(localName))
		{
			// handler consumed the tag; try to feed the handler any attributes 
			// that might be attached to the tag...
			
			if (null != atts)
			{
				for (int i = 0; i < atts.getLength(); i++)
				{
					m_currentHandler.onAttribute(atts.getLocalName(i), atts.getValue(i));
				}
			}
		}
		else
		{
			// the handler didn't handle this tag; that's a bad thing...
			m_lastError = "XMLParser: startElement: (" + qName + ") tag not handled properly";
			System.out.println(m_lastError);
			throw new SAXException("Unexpected Tag: " + qName);
		}	
	}


	public void	endElement(String namespaceURI,
                           String localName,
                           String qName) throws SAXException
	{
		flushText();
		if (!m_currentHandler.onEndTag(localName))
		{
			// the handler didn't handle this end tag; that's a bad thing...
			m_lastError = "XMLParser: endElement: " + qName + " wasn't handled";
			System.out.println(m_lastError);
			throw new SAXException("end tag " + qName + " wasn't handled");
		}
	}


	public void	characters(char[] ch,
                           int start,
                           int length) throws SAXException
	{
		// SAX may split one text run over several calls, so the pieces are gathered here and
		// handed on by flushText at the next start or end tag.
		m_text.append(ch, start, length);
	}


	/**
	 * Hands the text gathered since the last tag to the handler once, trimmed. Whitespace-only
	 * text is dropped.
	 */
	private void flushText() throws SAXException
	{
		String value = m_text.toString().trim();
		m_text.setLength(0);
		if (value.length() > 0)
		{
			try
			{
				m_currentHandler.onValue(value);
			}
			catch (UnexpectedXMLValueException e)
			{
				m_lastError = e.toString();
				throw new SAXException("XMLParser: characters: ", e);
			}
		}
	}


	public void	ignorableWhitespace(char[] ch,
                                 int start,
                                 int length) throws SAXException
    {
    	// don't care about white space...
    }


	public void	processingInstruction(String target,
                                       String data) throws SAXException
	{
		// don't care about Processing Instructions...
	}


	public void setDocumentLocator(Locator locator)
	{
		// capture the Locator
		m_locator = locator;
	}
	

	public void	skippedEntity(String name) throws SAXException
	{
		// the skipped entity's name is in name...
		// for now, don't care...
	}
	

    public void	startPrefixMapping(String prefix,
                                       String uri) throws SAXException
    {
    }


	public void	endPrefixMapping(String prefix) throws SAXException
    {
    }

	
	private String verifyFilename(String szDocName)
	{
		File f;
		String filename = "";
		
		f = new File(szDocName);
		if (!f.isAbsolute())
		{
			// relative paths are resolved against the HomePath preference
			String szSystemProperty = Preferences.getValue("HomePath")+szDocName;
			f = new File(szSystemProperty);
		}
		if(f.exists())
			filename = f.getAbsolutePath();
		
		return filename;
	}


	protected XMLHandler m_currentHandler;
	protected String m_currentDocumentName;
	protected Locator m_locator;
	/**
	 * the text read since the last start or end tag
	 */
	protected StringBuffer m_text;
	protected String m_lastError;
}
