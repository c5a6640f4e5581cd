/*
 * Turns the text of one element into a String, Integer, Float or Boolean, chosen by the type given
 * to the constructor or by a dataType attribute. Both attribute values and text pass through
 * makeSubstitutions first, which expands $$name$$ markers from the substitution table. The
 * attribute must arrive before the text, as XMLParser arranges, because onValue converts at once
 * and stores the result for getValue.
 */
package com.hp.webapp.tablerock.devkit.parser;

import java.util.HashMap;
import java.util.Map;

public class ValueHandler extends XMLHandler implements IParserConstants
{

    /**
     * A null substitution table becomes an empty HashMap, so markers then expand to their bare
     * names.
     */
    public ValueHandler(String type, Map substitutionTable)
    {
        m_valueType = type;
        if (null == substitutionTable)
        {
            substitutionTable = new HashMap();
        }
        m_substitutions = substitutionTable;
        m_value = null;
    }


    public void onValue(String szValue) throws UnexpectedXMLValueException
    {
        String newValue = makeSubstitutions(szValue);

        if (m_valueType == null)
        {
            throw new UnexpectedXMLValueException("Value Type is missing");
        }

        if (m_valueType.equals(m_IntType))
        {
            try
            {
                // Integer accepts whole decimal text such as "42", while "4.2" throws
                // NumberFormatException, which is turned into UnexpectedXMLValueException.
                m_value = new Integer(newValue);
            }
            catch (NumberFormatException nfe)
            {
                System.out.println("ValueHandler: onValue: invalid integer format");
                throw new UnexpectedXMLValueException("Invalid Integer value format: " +
                                                      nfe.getMessage());
            }
        }
        else if (m_valueType.equals(m_FloatType))
        {
            try
            {
                m_value = new Float(newValue);
            }
            catch (NumberFormatException nfe)
            {
                System.out.println("ValueHandler: onValue: invalid float format");
                throw new UnexpectedXMLValueException("Invalid float value format: " +
                                                      nfe.getMessage());
            }
        }
        else if (m_valueType.equals(m_StringType))
        {
            m_value = newValue;
        }
        else if (m_valueType.equals(m_BooleanType))
        {
            // Boolean never throws: "true" in any case gives true, and any other text, such as
            // "yes", gives false.
            m_value = new Boolean(newValue);
        }
        else
        {
            throw new UnexpectedXMLValueException("Invalid value type: " + m_valueType);
        }
    }


    public boolean onAttribute(String szAttribName, String szAttribValue)
    {
        boolean bHandled = false;
        String newValue = makeSubstitutions(szAttribValue);

        if (szAttribName.equals("dataType"))
        {
            // The attribute is accepted when its text is one of the types in m_SupportedTypes.
            // Otherwise it is left unclaimed and the type stays unchanged.
            if (-1 != (";" + m_SupportedTypes + ";").indexOf(";" + newValue + ";"))
            {
                m_valueType = newValue;
                bHandled = true;
            }
        }

        return bHandled;
    }


    /**
     * The value stays null until onValue succeeds. An element whose text is empty or only
     * whitespace never reaches onValue through XMLParser, so it yields null.
     */
    public Object getValue()
    {
        return m_value;
    }


    /**
     * Each pair of markers, together with the name between them, is replaced by the table entry,
     * or by the name itself when there is none. With HOST mapped to "srv", "$$HOST$$:$$PORT$$"
     * becomes "srv:PORT". The search restarts from the beginning after every replacement. A lone
     * marker with no partner, as in "a$$b", ends the loop and is left as it is.
     */
    protected String makeSubstitutions(String value)
    {
        StringBuffer newValue = new StringBuffer(value);

        int start = newValue.toString().indexOf(kMarker);
        while (-1 != start)
        {
            int end = newValue.toString().indexOf(kMarker, start + kMarker.length());
            if (-1 != end)
            {
                String substitutionName =
                    newValue.toString().substring(start + kMarker.length(), end);
                String replacement = null;
                if (null != m_substitutions)
                {
                    replacement = (String) m_substitutions.get(substitutionName);
                }
                if (null != replacement)
                {
                    newValue.replace(start, end + kMarker.length(), replacement);
                }
                else
                {
                    newValue.replace(start, end + kMarker.length(), substitutionName);
                }
                start = newValue.toString().indexOf(kMarker);
            }
            else
            {
                // no matching marker found!
                start = -1;
            }
        }

        return newValue.toString();
    }


    protected String m_valueType;
    protected Object m_value;
    protected Map m_substitutions;
    protected final String kMarker = "$$";
    protected final String m_SupportedTypes = "string;integer;float;boolean";
    protected final String m_StringType = "string";
    protected final String m_IntType = "integer";
    protected final String m_FloatType = "float";
    protected final String m_BooleanType = "boolean";
}
