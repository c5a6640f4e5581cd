/*
 * Builds one Java object by reflection from a ClassName element and an optional ParameterList of
 * Object, UseObject or Value elements. Each tag, attribute and end tag is first offered to the
 * child routine, and this handler interprets it only when the child does not claim it. Each
 * parameter element gets its own handler in m_currentHandler. At the parameter's end tag, that
 * handler's value is stored as an ObjParameter together with its className attribute. getValue
 * then uses the collected parameters to pick a constructor and create the instance, and nested
 * Object and UseObject handlers share this handler's container.
 */
package com.hp.webapp.tablerock.devkit.parser;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Parser for Object instantiation
 */
public class ObjectHandler extends XMLHandler implements IParserConstants
{

    /**
     * A null container is replaced by an empty Hashtable, but the substitution table is kept as
     * given, even when it is null.
     */
    public ObjectHandler(Map container, Map substitutionTable)
    {
        if (null != container)
        {
            m_deviceContainer = container;
        }
        else
        {
            m_deviceContainer = new Hashtable();
        }
        m_substitutions = substitutionTable;
        m_currentClass = null;
        m_bParameterList = false;
        m_iParamCount = 0;
        m_paramName = null;
        m_Parameters = new Vector();
        m_className = null;
    }


    public boolean onBeginTag(String szTagName)
    {
        boolean bHandled = childBeginTag(szTagName);
        if (!bHandled)
        {
            bHandled = true;
            if (m_bParameterList)
            {
                // The tag name is remembered before it is checked, so that onEndTag can recognise
                // the end tag that closes this parameter.
                m_paramName = szTagName;
                if (szTagName.equals("Object"))
                {
                    createObjectHandler();
                }
                else if (szTagName.equals("UseObject"))
                {
                    createUseObjectHandler();
                }
                else if (szTagName.equals("Value"))
                {
                    // A Value parameter starts with no type, so it needs a dataType attribute, and
                    // without one ValueHandler.onValue throws on its text.
                    createValueHandler(null);
                }
                else
                {
                    bHandled = false;
                }
            }
            else
            {
                if (szTagName.equals("ClassName"))
                {
                    // The class name is read as plain string text, with substitutions applied by
                    // ValueHandler.
                    createValueHandler("string");
                }
                else if (szTagName.equals("ParameterList"))
                {
                    m_bParameterList = true;
                }
                else
                {
                    bHandled = false;
                }
            }
        }

        return bHandled;
    }


    public boolean onEndTag(String szTagName)
    {
        boolean bHandled = childEndTag(szTagName);
        if (!bHandled)
        {
            bHandled = true;
            if (m_bParameterList)
            {
                // A parameter is completed only by the end tag with the same name as the open
                // parameter, and only when childEndTag has not claimed that tag. The count and the
                // Vector grow together, so m_iParamCount always equals the number of stored
                // parameters.
                if (szTagName.equals(m_paramName))
                {
                    m_Parameters.add(new ObjParameter(m_className, m_currentHandler.getValue()));
                    ++m_iParamCount;
                    m_className = null;
                    m_currentHandler = null;
                    m_paramName = null;
                }
                else if (szTagName.equals("ParameterList"))
                {
                    m_bParameterList = false;
                }
                else
                {
                    bHandled = false;
                }
            }
            else
            {
                if (szTagName.equals("ClassName"))
                {
                    m_currentClass = (String) m_currentHandler.getValue();
                    m_currentHandler = null;
                }
                else
                {
                    bHandled = false;
                }
            }
        }

        return bHandled;
    }

    public boolean onAttribute(String szAttrName, String szAttrValue)
    {
        boolean bHandled = childAttribute(szAttrName, szAttrValue);

        // A className attribute the child does not claim becomes the declared class of the current
        // parameter. It arrives after onBeginTag has already created the child handler. Outside a
        // ParameterList it is left to the parent, as it belongs to this Object's own tag.
        if (!bHandled && m_bParameterList && szAttrName.equals("className"))
        {
            m_className = szAttrValue;
            bHandled = true;
        }

        return bHandled;
    }


    /**
     * Each call made after a ClassName was seen creates a new instance. With no ClassName it
     * returns null, and on any reflection failure it logs the exception and returns null.
     */
    public Object getValue()
    {
        if (m_currentClass != null)
        {
            // create this object and return it
            try
            {
                Class instantiatedClass = Class.forName(m_currentClass);
                Class[] parameterClasses = new Class[m_iParamCount];
                Object[] parameters = new Object[m_iParamCount];
                ObjParameter p;

                // Parameters keep document order: with two parameters, entries 0 and 1 fill both
                // arrays. getConstructor then looks for a public constructor whose parameter types
                // exactly match the reported classes in that order.
                for (int iParam = 0 ; iParam < m_iParamCount ; ++iParam)
                {
                    p = (ObjParameter) m_Parameters.get(iParam);
                    parameterClasses[iParam] = p.getObjClass();
                    parameters[iParam] = p.getValue();
                }

                Constructor instantiatedClassConstructor =
                    instantiatedClass.getConstructor(parameterClasses);

                return instantiatedClassConstructor.newInstance(parameters);
            }
            catch (Exception e)
            {
                System.out.println("ObjectHandler: getValue: " + e.toString());
            }
        }

        return null;
    }


    protected void createObjectHandler()
    {
        m_currentHandler = new ObjectHandler(m_deviceContainer, m_substitutions);
    }


    /*
     * createValueHandler()
     * This handles <Value>, not <Object>.  This name choice is to avoid confusion
     * with createObjectHandler().
     */
    protected void createValueHandler(String type)
    {
        m_currentHandler = new ValueHandler(type, m_substitutions);
    }


    protected void createUseObjectHandler()
    {
        m_currentHandler = new UseObjectHandler(m_deviceContainer);
    }


    protected boolean m_bParameterList;
    protected String m_currentClass;
    protected int m_iParamCount;
    protected Vector m_Parameters;
    protected String m_paramName;           //tag name of current parameter
    protected String m_className;           //className of object
    protected Map m_deviceContainer;
    protected Map m_substitutions;
}
