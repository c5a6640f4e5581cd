package com.hp.webapp.tablerock.devkit.proxy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The device's HTTP connection: where the Proxy sends requests. Each request gets a socket of its
 * own.
 */
public class ConnectionStream
{
    /**
     * milliseconds to wait for the device to connect or answer
     */
    protected static final int TIMEOUT = 10000;

    protected String m_address;
    protected int m_port;

    /**
     * Constructor.
     *
     * @param address the device's host name or address
     * @param port the port of its web server
     */
    public ConnectionStream(String address, String port)
    {
        m_address = address;
        // The port text is trimmed, so " 8080 " works; a non-number throws NumberFormatException
        // from the constructor.
        m_port = Integer.parseInt(port.trim());
    }

    /**
     * Method open
     *
     * @return Socket a new connection to the device
     */
    public Socket open() throws IOException
    {
        // The caller owns the returned socket and must close it.
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(m_address, m_port), TIMEOUT);
        // The same 10 s bounds every read, so a device that stalls mid-response fails the read
        // instead of hanging.
        socket.setSoTimeout(TIMEOUT);
        return socket;
    }
}
