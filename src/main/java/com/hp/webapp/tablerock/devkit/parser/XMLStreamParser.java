package com.hp.webapp.tablerock.devkit.parser;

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
 * Same event handling as XMLParser, but with no filename lookup and no error record.
 */
public class XMLStreamParser implements ContentHandler
{
	public XMLStreamParser()
	{
		m_currentHandler = null;
		m_currentDocumentName = null;
		m_locator = null;
		m_text = new StringBuffer();
	}

    
    /*
     * Like XMLParser, but parses from an InputStream instead of a filename.
     */
	public boolean parseDocument(XMLHandler initialHandler, InputStream is) throws XMLParserException
	{
		boolean bRet = false;
		
		// With a null handler nothing is parsed and false is returned. Otherwise the result is
		// true or an exception.
		if (null != initialHandler)
		{
			try
			{
				m_currentHandler = initialHandler;
                // There is no file, so handlers see an empty document name.
                m_currentDocumentName = "";

                //Xerces
                SAXParser sp = new SAXParser();
				sp.setContentHandler(this);
				// external entities are not loaded
				sp.setEntityResolver(new EntityResolver()
				{
					// Every entity resolves to an empty input, so only the given stream is read.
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

				throw new XMLParserException("Parse failed: " + e.toString());
			}
		}

		return bRet;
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
    		// Any failure in onDocumentEnd is wrapped so the parse stops with it.
    		throw new SAXException("endDocument error", e);
    	}
    }

    public void	startElement(String namespaceURI,
                             String localName,
                             String qName,
                             Attributes atts) throws SAXException 
	{
		flushText();
		// Attributes reach the handler only after it accepts the tag, and unclaimed ones are
		// dropped. A rejected start or end tag stops the parse.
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
			System.out.println("XMLParser: startElement: tag not handled properly");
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
			System.out.println("XMLParser: endElement: " + qName + " wasn't handled");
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

	protected XMLHandler m_currentHandler;
	protected String m_currentDocumentName;
	protected Locator m_locator;
	/**
	 * the text read since the last start or end tag
	 */
	protected StringBuffer m_text;
}
