package com.hp.webapp.tablerock.devkit.parser;

import java.util.TreeMap;

/**
 * Reads any XML document into a tree: each element's text is stored under the dotted path of tag
 * names from the root, so &lt;Status&gt;&lt;Tray1&gt;Ready&lt;/Tray1&gt;&lt;/Status&gt; gives
 * Status.Tray1 = Ready. Tag attributes are not stored.
 */
public class AttributeHandler extends XMLHandler implements IParserConstants
{
    protected TreeMap m_tree;
    protected StringBuffer m_path;

    /**
     * Constructor.
     *
     * @param tree the tree to fill
     */
    public AttributeHandler(TreeMap tree)
    {
        m_tree = tree;
        m_path = new StringBuffer();
    }

    public boolean onBeginTag(String szTagName)
    {
        if(m_path.length() > 0)
        {
            m_path.append('.');
        }
        m_path.append(szTagName);
        return true;
    }

    public boolean onEndTag(String szTagName)
    {
        // Drops "." plus the tag from the end. For the root, "Status" has length 6, and 6 - 6 - 1
        // = -1 is clamped to 0.
        m_path.setLength(Math.max(0, m_path.length() - szTagName.length() - 1));
        return true;
    }

    public void onValue(String szValue)
    {
        // A repeated path overwrites the earlier value, so of two sibling Tray1 elements only the
        // last is kept.
        m_tree.put(m_path.toString(), szValue);
    }
}
