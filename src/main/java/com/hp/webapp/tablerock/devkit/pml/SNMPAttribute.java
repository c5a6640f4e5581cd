package com.hp.webapp.tablerock.devkit.pml;

import com.hp.webapp.tablerock.devkit.Attribute;
import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The device's values as its SNMP agent (v2c, over UDP) serves them, named by their OIDs. The
 * agent is at the device's "address" element, on the port given.
 */
public class SNMPAttribute extends Attribute
{
    /**
     * milliseconds to wait for each try, and how often to try again
     */
    protected static final long TIMEOUT = 1000;
    /**
     * Each try waits TIMEOUT, so with one retry an agent that never answers costs about 2000 ms
     * per request.
     */
    protected static final int RETRIES = 1;

    protected String m_community;
    /**
     * Kept as text and joined into the address on every request, so a bad port only shows when a
     * request is made.
     */
    protected String m_port;

    /**
     * Constructor.
     *
     * @param community the agent's community
     * @param port the agent's UDP port
     * @param device the device
     */
    public SNMPAttribute(String community, String port, Device device)
    {
        m_community = community;
        m_port = port;
        // The device must be set before any request, because each request reads the agent's host
        // from its "address" element.
        m_device = device;
    }

    /**
     * Copy constructor.
     *
     * @param source the attribute to copy
     */
    public SNMPAttribute(SNMPAttribute source)
    {
        super(source);
        // Community and port are immutable strings, so sharing them with the source is enough.
        m_community = source.m_community;
        m_port = source.m_port;
    }

    /**
     * Method update, walks the agent's subtree under an OID into the tree.
     *
     * @param cmd "Complete" clears the tree first
     * @param oid the root of the subtree
     * @return boolean false when oid is not an OID or the agent does not answer
     */
    public boolean update(String cmd, String oid)
    {
        // Cleared first so that any error seen after this call belongs to it.
        setLastError(null);
        if(!isOID(oid))
        {
            setLastError("SNMPAttribute: update: not an OID: " + oid);
            return false;
        }
        // cmd must not be null; anything but "Complete" keeps existing entries and overwrites the
        // ones walked again.
        if(cmd.equals("Complete"))
        {
            m_Tree.clear();
        }
        OID root = new OID(oid);
        OID current = root;
        // Each GETNEXT starts from the last OID returned. The walk ends at the agent's end-of-MIB
        // exception or at the first OID outside root, e.g. root 1.3.6.1.2.1.1 stops at
        // 1.3.6.1.2.1.2.1.
        while(true)
        {
            VariableBinding[] answer = request(PDU.GETNEXT, new VariableBinding[] {new VariableBinding(current)});
            if(answer == null)
            {
                // Entries walked before the failure stay in the tree, even after a "Complete"
                // clear.
                return false;
            }
            if(answer[0].isException() || !answer[0].getOid().startsWith(root))
            {
                return true;
            }
            current = answer[0].getOid();
            // Keys are dotted OIDs, and values are the variables' text.
            m_Tree.put(current.toDottedString(), answer[0].getVariable().toString());
        }
    }

    /**
     * Method getDynElement, reads an OID's value from the agent.
     *
     * @param oid the OID
     * @param service not used
     * @return Object the value's text, or null when the agent has none
     */
    public Object getDynElement(String oid, String service)
    {
        // An invalid OID gives null without setting the last error, unlike update.
        if(!isOID(oid))
        {
            return null;
        }
        VariableBinding[] answer = request(PDU.GET, new VariableBinding[] {new VariableBinding(new OID(oid))});
        // In a v2c answer noSuchObject and noSuchInstance come back as exception values, so they
        // also give null.
        if(answer == null || answer[0].isException())
        {
            return null;
        }
        return answer[0].getVariable().toString();
    }

    /**
     * Method getNextElement, asks the agent for the OID that follows.
     *
     * @param oid the OID
     * @return Object[] the next OID and its value's text, or null past the end of the agent's tree
     */
    public Object[] getNextElement(String oid)
    {
        if(!isOID(oid))
        {
            return null;
        }
        VariableBinding[] answer = request(PDU.GETNEXT, new VariableBinding[] {new VariableBinding(new OID(oid))});
        if(answer == null || answer[0].isException())
        {
            return null;
        }
        // The next OID is not bounded to any subtree here.
        return new Object[] {answer[0].getOid().toDottedString(), answer[0].getVariable().toString()};
    }

    /**
     * Method setMultipleElements, sets all the pairs in one SET: an Integer as an integer,
     * anything else as text.
     *
     * @param elements OIDs to values
     * @return boolean true when the agent accepted them
     */
    public boolean setMultipleElements(Map elements)
    {
        setLastError(null);
        // Bindings follow the map's iteration order, one per entry.
        VariableBinding[] bindings = new VariableBinding[elements.size()];
        int i = 0;
        for(Iterator it = elements.entrySet().iterator(); it.hasNext(); ++i)
        {
            Map.Entry entry = (Map.Entry) it.next();
            String oid = (String) entry.getKey();
            // Every OID is checked before anything is sent, so one bad key means nothing is set.
            if(!isOID(oid))
            {
                setLastError("SNMPAttribute: setMultipleElements: not an OID: " + oid);
                return false;
            }
            Object value = entry.getValue();
            // Only Integer becomes Integer32. Long, Short and the rest go as text, and a null
            // value goes as the text "null".
            bindings[i] = new VariableBinding(new OID(oid),
                (value instanceof Integer) ? new Integer32(((Integer) value).intValue()) : new OctetString(String.valueOf(value)));
        }
        // Success needs only an answer with noError status; the returned bindings are not checked.
        return (request(PDU.SET, bindings) != null);
    }

    /**
     * Method duplicate
     *
     * @return Attribute a copy of this attribute
     */
    public Attribute duplicate()
    {
        return new SNMPAttribute(this);
    }

    private boolean isOID(String name)
    {
        // Dotted decimals with at least one number: "1.3.6" passes, while ".1.3" and "1..3" do
        // not.
        return name != null && name.matches("[0-9]+(\\.[0-9]+)*");
    }

    /**
     * Sends one request to the agent.
     *
     * @return VariableBinding[] the answer's bindings, or null with the last error set when the
     * agent does not answer or reports an error
     */
    private VariableBinding[] request(int type, VariableBinding[] bindings)
    {
        // Nothing is kept between calls: each request builds its own target and opens and closes
        // its own UDP transport.
        CommunityTarget target = new CommunityTarget();
        target.setCommunity(new OctetString(m_community));
        target.setAddress(GenericAddress.parse("udp:" + m_device.getElement("address") + "/" + m_port));
        target.setVersion(SnmpConstants.version2c);
        target.setTimeout(TIMEOUT);
        target.setRetries(RETRIES);

        PDU pdu = new PDU();
        pdu.setType(type);
        pdu.addAll(bindings);
        Snmp snmp = null;
        try
        {
            snmp = new Snmp(new DefaultUdpTransportMapping());
            // The transport has to be listening before send, or the answer cannot be received.
            // send blocks until an answer arrives or the retries time out.
            snmp.listen();
            ResponseEvent event = snmp.send(pdu, target);
            PDU response = event.getResponse();
            // A null response means every try timed out.
            if(response == null)
            {
                setLastError("SNMPAttribute: no answer from the agent at " + target.getAddress());
            }
            else if(response.getErrorStatus() != PDU.noError)
            {
                setLastError("SNMPAttribute: " + response.getErrorStatusText());
            }
            else
            {
                // This is the only path that returns bindings.
                return response.getVariableBindings().toArray(new VariableBinding[0]);
            }
        }
        catch(IOException e)
        {
            setLastError("SNMPAttribute: " + e.toString());
        }
        finally
        {
            try
            {
                if(snmp != null)
                {
                    snmp.close();
                }
            }
            catch(IOException e)
            {
                DebugOutput.println("----> SNMPAttribute: closing: " + e.toString(), 3);
            }
        }
        // Every failure path falls through to here, so each one is logged at level 2.
        DebugOutput.println("----> SNMPAttribute: " + getLastError(), 2);
        return null;
    }
}
