package com.hp.webapp.tablerock.devkit.parser;

/**
 * Base of the handlers that XMLParser and XMLStreamParser feed. A handler may hand the tags
 * nested in its element to a child handler, m_currentHandler. A tag's attributes arrive only
 * after onBeginTag has accepted the tag.
 */
public abstract class XMLHandler
{
    /**
     * the child handler that takes nested tags, or null
     */
    protected XMLHandler m_currentHandler;

    /**
     * Method onDocumentStart
     *
     * @param szDocName the document's name
     */
    public void onDocumentStart(String szDocName)
    {
    }

    /**
     * Method onDocumentEnd
     */
    public void onDocumentEnd() throws Exception
    {
    }

    /**
     * Method onBeginTag
     *
     * @param szTagName the tag's name
     * @return boolean true when the tag was handled
     */
    public boolean onBeginTag(String szTagName)
    {
        // The defaults refuse every tag and attribute; handlers override only what they accept.
        return false;
    }

    /**
     * Method onEndTag
     *
     * @param szTagName the tag's name
     * @return boolean true when the tag was handled
     */
    public boolean onEndTag(String szTagName)
    {
        return false;
    }

    /**
     * Method onAttribute
     *
     * @param szAttrName the attribute's name
     * @param szAttrValue its value
     * @return boolean true when the attribute was handled
     */
    public boolean onAttribute(String szAttrName, String szAttrValue)
    {
        return false;
    }

    /**
     * Method onValue, hands an element's text to the child handler.
     *
     * @param szValue the text
     * @throws UnexpectedXMLValueException when there is no child handler, or it rejects the text
     */
    public void onValue(String szValue) throws UnexpectedXMLValueException
    {
        if(m_currentHandler == null)
        {
            // The base has nowhere to put text, so a handler that expects text must override this
            // or have a child open.
            throw new UnexpectedXMLValueException("Unexpected value: " + szValue);
        }
        // Text goes down one level; the child passes it on to its own child in turn.
        m_currentHandler.onValue(szValue);
    }

    /**
     * Method getValue
     *
     * @return Object what the handler has read
     */
    public Object getValue()
    {
        return null;
    }

    protected boolean childBeginTag(String szTagName)
    {
        // Without a child the tag counts as unhandled.
        return (m_currentHandler != null) && m_currentHandler.onBeginTag(szTagName);
    }

    protected boolean childEndTag(String szTagName)
    {
        // Without a child the end tag counts as unhandled, which lets the parent close its own
        // element.
        return (m_currentHandler != null) && m_currentHandler.onEndTag(szTagName);
    }

    protected boolean childAttribute(String szAttrName, String szAttrValue)
    {
        // Without a child the attribute counts as unhandled.
        return (m_currentHandler != null) && m_currentHandler.onAttribute(szAttrName, szAttrValue);
    }
}
