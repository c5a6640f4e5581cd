/*
 * Stand-in for the device's SNMP agent, for the tests and the example: it is not the device. It
 * answers SNMP v1/v2c GET, GETNEXT and SET, whatever the community, from a table of OID=value
 * lines loaded from a file (an integer value is served as an INTEGER, anything else as text; lines
 * beginning with # are comments). A SET changes the table in memory only.
 *
 * Run: DeviceSnmpAgent PORT TABLE_FILE (it listens on this machine's loopback address only).
 */
package devicestub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A plain stand-in for the device's SNMP agent.
 */
public class DeviceSnmpAgent implements CommandResponder
{
    protected TreeMap<OID, Variable> m_table = new TreeMap<>();
    protected DefaultUdpTransportMapping m_transport;
    protected Snmp m_snmp;

    /**
     * Starts the agent on the port given on the command line, with the table file given after it.
     */
    public static void main(String[] args) throws Exception
    {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("DeviceSnmpAgent: serving " + args[1] + " on port " + args[0]);
        Thread.currentThread().join();
    }

    /**
     * Method start
     *
     * @param port the UDP port, 0 for any free one
     * @param tableFile the OID=value lines
     * @return DeviceSnmpAgent the running agent
     */
    public static DeviceSnmpAgent start(int port, File tableFile) throws IOException
    {
        DeviceSnmpAgent agent = new DeviceSnmpAgent();
        for(String line : Files.readAllLines(tableFile.toPath()))
        {
            int equals = line.indexOf('=');
            if(equals > 0 && !line.startsWith("#"))
            {
                String value = line.substring(equals + 1).trim();
                agent.m_table.put(new OID(line.substring(0, equals).trim()),
                    value.matches("-?[0-9]+") ? new Integer32(Integer.parseInt(value)) : new OctetString(value));
            }
        }
        agent.m_transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/" + port));
        agent.m_snmp = new Snmp(agent.m_transport);
        agent.m_snmp.addCommandResponder(agent);
        agent.m_snmp.listen();
        return agent;
    }

    /**
     * @return int the UDP port the agent listens on
     */
    public int getPort()
    {
        return m_transport.getListenAddress().getPort();
    }

    /**
     * Stops the agent.
     */
    public void close() throws IOException
    {
        m_snmp.close();
    }

    /**
     * Answers one request from the table.
     */
    public synchronized <A extends Address> void processPdu(CommandResponderEvent<A> event)
    {
        PDU request = event.getPDU();
        PDU response = new PDU();
        response.setType(PDU.RESPONSE);
        response.setRequestID(request.getRequestID());
        for(VariableBinding binding : request.getVariableBindings())
        {
            OID oid = binding.getOid();
            // v1 requests also get the v2c values endOfMibView and noSuchObject below. Under the
            // SNMP v1 standard, an agent reports both cases as error status noSuchName instead.
            if(request.getType() == PDU.SET)
            {
                m_table.put(oid, binding.getVariable());
                response.add(binding);
            }
            else if(request.getType() == PDU.GETNEXT)
            {
                Map.Entry<OID, Variable> next = m_table.higherEntry(oid);
                response.add((next == null) ? new VariableBinding(oid, Null.endOfMibView) : new VariableBinding(next.getKey(), next.getValue()));
            }
            else
            {
                Variable value = m_table.get(oid);
                response.add(new VariableBinding(oid, (value == null) ? Null.noSuchObject : value));
            }
        }
        try
        {
            event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(),
                event.getSecurityName(), event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(),
                event.getStateReference(), new StatusInformation());
        }
        catch(MessageException e)
        {
            System.out.println("DeviceSnmpAgent: could not answer: " + e);
        }
        event.setProcessed(true);
    }
}
