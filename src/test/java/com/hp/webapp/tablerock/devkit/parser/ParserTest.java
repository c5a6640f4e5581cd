/*
 * Checks the XML layer: XMLParser reading files under the home path and streams, XMLStreamParser
 * reading streams, and handlers that fill maps, check a header, convert typed values after
 * $$name$$ substitution and build objects by reflection. Each handler is given the map it fills,
 * and the test reads that map once parsing ends.
 */
package com.hp.webapp.tablerock.devkit.parser;

import static org.junit.Assert.*;

import com.hp.webapp.tablerock.devkit.TestHome;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ParserTest
{
    /**
     * Sends the text as UTF-8 bytes through XMLStreamParser, so the tests can write documents
     * inline.
     */
    private static void parse(XMLHandler handler, String xml) throws XMLParserException
    {
        new XMLStreamParser().parseDocument(handler, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsFilesUnderTheHomePathAndStreams() throws Exception
    {
        // Loading the home sets the path that the relative name "products/Test_Model/urls.xml" is
        // resolved against.
        TestHome.load();
        TreeMap tree = new TreeMap();
        XMLParser parser = new XMLParser();
        assertTrue(parser.parseDocument(new AttributeHandler(tree), "products/Test_Model/urls.xml"));
        // AttributeHandler keys each value by the dotted names of its elements from the root, so
        // <URLs><status> becomes "URLs.status".
        assertEquals("/hp/device/status.xml", tree.get("URLs.status"));
        try
        {
            // A file that cannot be read throws XMLParserException instead of returning false.
            parser.parseDocument(new AttributeHandler(tree), "products/missing.xml");
            fail();
        }
        catch(XMLParserException expected)
        {
        }

        Map aliases = new HashMap();
        // DeviceMapHandler stores each Alias's name attribute as the key and its text as the
        // value. Any other element is rejected with XMLParserException.
        parse(new DeviceMapHandler(aliases), "<Map><Alias name=\"tray\">Status.Tray1</Alias></Map>");
        assertEquals("Status.Tray1", aliases.get("tray"));
        try
        {
            parse(new DeviceMapHandler(aliases), "<Map><Other>x</Other></Map>");
            fail();
        }
        catch(XMLParserException expected)
        {
        }
    }

    @Test
    public void handsOnEveryValueWholeFromALongDocument() throws Exception
    {
        // A thousand elements, V0 to V999, give a long input, so both parsers are checked on every
        // value and not just the first few.
        StringBuilder xml = new StringBuilder("<List>");
        for(int i = 0; i < 1000; ++i)
        {
            xml.append("<V").append(i).append(">value number ").append(i).append(" of a long document</V").append(i).append(">\n");
        }
        byte[] bytes = xml.append("</List>").toString().getBytes(StandardCharsets.UTF_8);
        TreeMap fromFile = new TreeMap();
        new XMLParser().parseStream(new AttributeHandler(fromFile), new ByteArrayInputStream(bytes));
        TreeMap fromStream = new TreeMap();
        new XMLStreamParser().parseDocument(new AttributeHandler(fromStream), new ByteArrayInputStream(bytes));
        for(int i = 0; i < 1000; ++i)
        {
            assertEquals("value number " + i + " of a long document", fromFile.get("List.V" + i));
            assertEquals("value number " + i + " of a long document", fromStream.get("List.V" + i));
        }
    }

    @Test
    public void checksTheFileFormatAndVersion() throws Exception
    {
        // Version "2" and a Format equal to the constructor's argument are accepted. Versions
        // "1.0" and "one" and any other format are rejected.
        parse(new FileFormatHandler("DeviceDefinition"), "<Version>2</Version>");
        parse(new FileFormatHandler("DeviceDefinition"), "<Format>DeviceDefinition</Format>");
        for(String header : new String[] {"<Version>1.0</Version>", "<Version>one</Version>", "<Format>Other</Format>"})
        {
            try
            {
                parse(new FileFormatHandler("DeviceDefinition"), header);
                fail(header);
            }
            catch(XMLParserException expected)
            {
            }
        }
    }

    @Test
    public void convertsTypedValuesAfterSubstitution() throws Exception
    {
        Map substitutions = new HashMap();
        substitutions.put("Count", "12");
        ValueHandler integer = new ValueHandler(null, substitutions);
        // onAttribute returns true for a known dataType, setting the type after construction.
        // "$$Count$$" becomes "12" before the conversion to Integer 12.
        assertTrue(integer.onAttribute("dataType", "integer"));
        integer.onValue("$$Count$$");
        assertEquals(Integer.valueOf(12), integer.getValue());

        ValueHandler text = new ValueHandler("string", substitutions);
        // Traced through: "a" stays, "$$Count$$" becomes "12", "b" stays, the unknown
        // "$$Unknown$$" keeps only its name, "c" stays, and the trailing unmatched "$$" is left as
        // it is.
        text.onValue("a$$Count$$b$$Unknown$$c$$");
        assertEquals("a12bUnknownc$$", text.getValue());

        ValueHandler flag = new ValueHandler("boolean", null);
        // The boolean type accepts "TRUE" in upper case.
        flag.onValue("TRUE");
        assertEquals(Boolean.TRUE, flag.getValue());
        ValueHandler real = new ValueHandler("float", null);
        real.onValue("2.5");
        assertEquals(Float.valueOf(2.5f), real.getValue());

        ValueHandler untyped = new ValueHandler(null, null);
        // An unknown dataType such as "date" returns false rather than throwing.
        assertFalse(untyped.onAttribute("dataType", "date"));
        // Each pair is a type and a text: "12.0" as integer, "x" as float, and any text at all
        // with no type must make onValue throw UnexpectedXMLValueException.
        String[][] rejected = {{"integer", "12.0"}, {"float", "x"}, {null, "1"}};
        for(String[] value : rejected)
        {
            try
            {
                new ValueHandler(value[0], null).onValue(value[1]);
                fail(value[1]);
            }
            catch(UnexpectedXMLValueException expected)
            {
            }
        }
    }

    @Test
    public void buildsObjectsByReflection() throws Exception
    {
        // The container maps names to built objects. "ThisDevice" is placed in it beforehand so
        // that UseObject can refer to it.
        Map container = new Hashtable();
        container.put("ThisDevice", "the device");
        Map substitutions = new HashMap();
        substitutions.put("Model", "Test_Model");
        // The className attribute gives the parameter type used to find a constructor.
        // StringBuffer(CharSequence) is built from "products/Test_Model" after substitution, and
        // then passed to AtomicReference(Object).
        parse(new ObjectListHandler(container, substitutions),
            "<Object name=\"holder\"><ClassName>java.util.concurrent.atomic.AtomicReference</ClassName><ParameterList>"
            + "<Object className=\"java.lang.Object\"><ClassName>java.lang.StringBuffer</ClassName><ParameterList>"
            + "<Value className=\"java.lang.CharSequence\" dataType=\"string\">products/$$Model$$</Value>"
            + "</ParameterList></Object></ParameterList></Object>");
        assertEquals("products/Test_Model", ((AtomicReference) container.get("holder")).get().toString());

        // UseObject passes the object already held under "ThisDevice" instead of building a new
        // one.
        parse(new ObjectListHandler(container, substitutions),
            "<Object name=\"device\"><ClassName>java.util.concurrent.atomic.AtomicReference</ClassName><ParameterList>"
            + "<UseObject className=\"java.lang.Object\">ThisDevice</UseObject></ParameterList></Object>");
        assertEquals("the device", ((AtomicReference) container.get("device")).get());

        // No constructor takes a String, so nothing is stored.
        parse(new ObjectListHandler(container, substitutions),
            "<Object name=\"none\"><ClassName>java.util.concurrent.atomic.AtomicReference</ClassName><ParameterList>"
            + "<Value dataType=\"string\">x</Value></ParameterList></Object>");
        // The parse itself does not throw; the failed construction shows only as the missing key.
        assertFalse(container.containsKey("none"));
    }
}
