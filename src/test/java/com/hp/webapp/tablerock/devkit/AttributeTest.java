/*
 * Tests for XMLAttribute and PropAttribute: reading elements from an XML file or stream and from
 * properties files, Incremental against Complete updates, copies made by duplicate, the text of
 * toString, element-change listeners, name iterators and getNextElement. Each test builds its own
 * attributes; the XML test calls TestHome.load() before using relative product paths, and the
 * properties tests write their files into a folder that the JUnit rule makes fresh for each test
 * and deletes afterwards.
 */
package com.hp.webapp.tablerock.devkit;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AttributeTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void readsAnXMLFileOrStream()
    {
        TestHome.load();
        XMLAttribute file = new XMLAttribute("products/Test_Model/testXML/test_status.xml");
        assertEquals("Ready", file.getElement("Status.Tray1"));
        XMLAttribute stream = new XMLAttribute(new ByteArrayInputStream(
            "<?xml version=\"1.0\"?><A><B>one</B><C><D>two</D></C></A>".getBytes(StandardCharsets.UTF_8)));
        // Nested XML tags become dot-joined names: <A><C><D> gives "A.C.D".
        assertEquals("two", stream.getElement("A.C.D"));
        assertEquals("one", stream.getElement("A.B"));

        // An Incremental update keeps the elements already read, so Tray1 survives; a Complete one
        // clears them first, so Tray1 is gone afterwards.
        assertTrue(file.update("Incremental", "products/Test_Model/urls.xml"));
        assertEquals("Ready", file.getElement("Status.Tray1"));
        assertTrue(file.update("Complete", "products/Test_Model/urls.xml"));
        assertNull(file.getElement("Status.Tray1"));

        // Setting an element on the copy must leave the original's value as it was.
        Attribute copy = file.duplicate();
        copy.setElement("URLs.status", "changed");
        assertEquals("/hp/device/status.xml", file.getElement("URLs.status"));
        // toString lists each element as "  - name = 'value'" ending in CRLF.
        assertTrue(file.toString().endsWith("  - URLs.status = '/hp/device/status.xml'\r\n"));
    }

    @Test
    public void readsAPropertiesFile() throws Exception
    {
        File first = m_folder.newFile("first.properties");
        Files.writeString(first.toPath(), "tray=Ready\nnext=second\n");
        File second = m_folder.newFile("second.properties");
        Files.writeString(second.toPath(), "door=Open\n");
        PropAttribute props = new PropAttribute(first.getPath());
        assertEquals("Ready", props.getElement("tray"));

        // The update below is given the name of an element that holds a path, while the Complete
        // update later is given a path directly; both load the second file.
        props.setElement("next", second.getPath());
        assertTrue(props.update("Incremental", "next"));
        assertEquals("Open", props.getElement("door"));
        assertEquals("Ready", props.getElement("tray"));
        assertTrue(props.update("Complete", second.getPath()));
        assertNull(props.getElement("tray"));

        Attribute copy = props.duplicate();
        copy.setElement("door", "Shut");
        assertEquals("Open", props.getElement("door"));
        assertTrue(props.toString().endsWith("  - door = 'Open'\r\n"));
        // A file that cannot be read makes update return false.
        assertFalse(props.update("Complete", "missing.properties"));
    }

    @Test
    public void tellsListenersOfTheirElements() throws Exception
    {
        // The cast chooses the String constructor; the attribute starts with no file.
        PropAttribute attribute = new PropAttribute((String) null);
        List events = new ArrayList();
        ElementChangeListener listener = event -> events.add(event);
        Set names = new HashSet();
        names.add("a");
        names.add("b");
        attribute.addElementChangeListener(listener, names);

        // Only "a" and "b" are watched: the two sets of "a" give two events (none to 1, then 1 to
        // 2) and "c" gives none, so the second event holds 1 and 2.
        attribute.setElement("a", "1");
        attribute.setElement("a", "2");
        attribute.setElement("c", "3");
        assertEquals(2, events.size());
        ElementChangeEvent event = (ElementChangeEvent) events.get(1);
        assertEquals("a", event.getElemName());
        assertEquals("1", event.getOldValue());
        assertEquals("2", event.getNewValue());

        // Removing the listener for "a" alone keeps "b": setting "a" to 4 adds nothing, setting
        // "b" to 5 adds one, making 3.
        attribute.removeElementChangeListener(listener, Collections.singleton("a"));
        attribute.setElement("a", "4");
        attribute.setElement("b", "5");
        assertEquals(3, events.size());
        // Removing without names drops the listener for all of its names.
        attribute.removeElementChangeListener(listener);
        attribute.setElement("b", "6");
        assertEquals(3, events.size());
        try
        {
            // An empty set of names is refused with ElementChangeListenerException.
            attribute.addElementChangeListener(listener, new HashSet());
            fail();
        }
        catch(ElementChangeListenerException expected)
        {
        }
    }

    @Test
    public void walksTheNamesAndTheNextElement()
    {
        PropAttribute attribute = new PropAttribute((String) null);
        attribute.setElement("Status.Tray1", "Ready");
        attribute.setElement("Status.Tray2", "Empty");
        attribute.setElement("Supplies.Black", "80");

        // The prefix "Status." selects the two tray names and not "Supplies.Black", which the
        // assertions expect in that order.
        Iterator names = attribute.getNameIterator("Status.");
        assertEquals("Status.Tray1", names.next());
        // Removing through the iterator deletes the element from the attribute itself.
        names.remove();
        assertTrue(names.hasNext());
        assertEquals("Status.Tray2", names.next());
        assertFalse(names.hasNext());
        assertNull(attribute.getElement("Status.Tray1"));
        // The exact iterator matches whole names only, so "Status" finds nothing.
        assertFalse(attribute.getExactNameIterator("Status").hasNext());
        assertTrue(attribute.getExactNameIterator("Status.Tray2").hasNext());

        // getNextElement gives the following name and its value, and null after the last name.
        assertArrayEquals(new Object[] {"Supplies.Black", "80"}, attribute.getNextElement("Status.Tray2"));
        assertNull(attribute.getNextElement("Supplies.Black"));
    }
}
