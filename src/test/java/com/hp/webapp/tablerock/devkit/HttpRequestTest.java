/*
 * Tests for HttpRequest and Proxy: building a request from a servlet request, sending GETs and
 * forms to a stub device web server, reading each kind of response body and mapping each failure
 * to its code. Before each test a stub server starts on a free port with a device built to use it,
 * and it stops after each test; the Proxy tests instead point the device at a one-time socket
 * server that sends fixed bytes.
 */
package com.hp.webapp.tablerock.devkit;

import static org.junit.Assert.*;

import com.hp.webapp.tablerock.devkit.proxy.ConnectionStream;
import com.hp.webapp.tablerock.devkit.proxy.ErrorCodesFromProxy;
import com.hp.webapp.tablerock.devkit.proxy.Proxy;
import com.hp.webapp.tablerock.devkit.proxy.ProxyReturnValue;
import com.sun.net.httpserver.HttpServer;
import devicestub.DeviceWebServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpRequestTest
{
    /**
     * A request line with an empty header block, for tests where only the response matters.
     */
    private static final String GET = "GET / HTTP/1.1\r\n\r\n";

    private HttpServer m_server;
    private Device m_device;

    @Before
    public void startTheDevice() throws Exception
    {
        m_server = DeviceWebServer.start(0, new File(TestHome.path() + "device"));
        m_device = TestHome.device("HTTP", false, m_server.getAddress().getPort(), 0);
    }

    @After
    public void stopTheDevice()
    {
        m_server.stop(0);
    }

    @Test
    public void forwardsAServletRequestToTheDevice()
    {
        Map headers = new LinkedHashMap();
        headers.put("Host", Arrays.asList("localhost:8080"));
        headers.put("Accept", Arrays.asList("text/xml", "text/html"));
        headers.put("User-Agent", Arrays.asList("Browser/1.0"));
        headers.put("Content-Length", Arrays.asList("99"));
        Map parameters = new LinkedHashMap();
        parameters.put("page", "1");
        parameters.put("nickname", "a b");
        parameters.put("name", "a b");
        String[] httpMethod = {"POST"};
        // A dynamic proxy stands in for the servlet request, answering the methods listed below
        // and null for all others; the method is kept in an array so the lambda sees the later
        // change to PUT.
        HttpServletRequest servletRequest = (HttpServletRequest) java.lang.reflect.Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] {HttpServletRequest.class}, (proxy, method, args) ->
            {
                switch(method.getName())
                {
                    case "getMethod": return httpMethod[0];
                    case "getProtocol": return "HTTP/1.1";
                    case "getHeaderNames": return Collections.enumeration(headers.keySet());
                    case "getHeaders": return Collections.enumeration((java.util.List) headers.get(args[0]));
                    case "getParameterNames": return Collections.enumeration(parameters.keySet());
                    case "getParameter": return parameters.get(args[0]);
                    case "getQueryString": return "page=1&nickname=a%20b";
                    default: return null;
                }
            });

        HttpRequest request = new HttpRequest(servletRequest, m_device);
        String text = request.createRequest("/hp/device/status.xml");
        assertTrue(text, text.startsWith("POST /hp/device/status.xml HTTP/1.1\r\n"));
        // Header names come out upper-case and several values are joined with ", ".
        assertTrue(text, text.contains("\r\nACCEPT:text/xml, text/html\r\n"));
        assertTrue(text, text.contains("\r\nUSER-AGENT:hp Proxy/2.5\r\n"));
        // The 99 given is replaced by the body's own length: "name=a%20b" is 10 bytes. Only "name"
        // is in the body because "page" and "nickname" are already in the query string.
        assertTrue(text, text.contains("\r\nCONTENT-LENGTH:10\r\n"));
        assertTrue(text, text.endsWith("\r\n\r\nname=a%20b\r\n"));

        assertTrue(request.doGet());
        assertTrue(new String(request.getResponse(), StandardCharsets.UTF_8).contains("<Tray1>Loaded</Tray1>"));

        // A method that setMethod does not take leaves the request to be sent as a GET.
        httpMethod[0] = "PUT";
        // The PUT request is built without a Content-Length header.
        headers.remove("Content-Length");
        HttpRequest put = new HttpRequest(servletRequest, m_device);
        put.createRequest("/hp/device/status.xml");
        assertTrue(put.doGet());
    }

    @Test
    public void sendsPlainGetsAndForms()
    {
        HttpRequest get = new HttpRequest("/hp/device/status.xml", m_device);
        assertTrue(get.doGet());
        assertTrue(new String(get.getResponse(), StandardCharsets.UTF_8).contains("<Tray2>Jammed</Tray2>"));

        Map form = new LinkedHashMap();
        form.put("Tray1", "Open");
        // The form goes to the page named in createRequest; doPost("") sends the form, while
        // doPost with text sends that text as the body.
        HttpRequest post = new HttpRequest(m_device, form);
        post.createRequest("/hp/device/settings.xml");
        assertTrue(post.doPost(""));
        assertTrue(new String(post.getResponse(), StandardCharsets.UTF_8).contains("<Form><Tray1>Open</Tray1></Form>"));
        HttpRequest posted = new HttpRequest("/hp/device/settings.xml", m_device);
        assertTrue(posted.doPost("Tray2=Shut"));
        assertTrue(new String(posted.getResponse(), StandardCharsets.UTF_8).contains("<Form><Tray2>Shut</Tray2></Form>"));

        HttpRequest missing = new HttpRequest("/hp/device/missing.xml", m_device);
        assertFalse(missing.doGet());
        // A failed request leaves the Proxy's code name as its last error.
        assertEquals("errHttpStatus", missing.getLastError());
        // A request built with no device cannot be sent.
        assertFalse(new HttpRequest().SendRequest(GET));
    }

    @Test
    public void readsEachKindOfResponseBody() throws Exception
    {
        // All three replies carry "Hello" by a different path: a Content-Length of 5 stops before
        // "Ignored", the chunks 3 and 2 (the second with an extension) add up to 5, and the
        // HTTP/1.0 reply has no length and is read until the server closes.
        String[] replies = {
            "HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nHelloIgnored",
            "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nHel\r\n2;x=1\r\nlo\r\n0\r\n\r\n",
            "HTTP/1.0 200 OK\r\n\r\nHello"};
        for(String reply : replies)
        {
            ProxyReturnValue value = sendTo(reply);
            assertEquals(reply, ErrorCodesFromProxy.errOK, value.getErrorCode());
            assertEquals(reply, "Hello", new String(value.getDeviceContent(), StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void givesEachFailureItsCode() throws Exception
    {
        Proxy proxy = new Proxy();
        assertEquals(ErrorCodesFromProxy.errNoDevice, proxy.startProcessing(null, GET).getErrorCode());
        // The first line is not an HTTP status, the second reply promises 50 bytes but sends 5,
        // and the third has status 500.
        assertEquals(ErrorCodesFromProxy.errNotHttpResponse, sendTo("SSH-2.0-server\r\n").getErrorCode());
        assertEquals(ErrorCodesFromProxy.errReadFailed, sendTo("HTTP/1.1 200 OK\r\nContent-Length: 50\r\n\r\nshort").getErrorCode());
        assertEquals(ErrorCodesFromProxy.errHttpStatus, sendTo("HTTP/1.1 500 Error\r\nContent-Length: 0\r\n\r\n").getErrorCode());

        int closedPort;
        // The port is bound and then released, so nothing listens there and connecting to it fails
        // with errConnectionFailed.
        try(ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            closedPort = socket.getLocalPort();
        }
        m_device.setConnection("HTTP", new ConnectionStream("127.0.0.1", String.valueOf(closedPort)));
        assertEquals(ErrorCodesFromProxy.errConnectionFailed, proxy.startProcessing(m_device, GET).getErrorCode());

        // A String under "HTTPStreams" is not a ConnectionStream, giving errNoConnectionStream.
        m_device.setElement("HTTPStreams", "not a stream");
        assertEquals(ErrorCodesFromProxy.errNoConnectionStream, proxy.startProcessing(m_device, GET).getErrorCode());
    }

    /**
     * Sends a GET to a one-time server on this machine that answers with the given bytes and closes.
     */
    private ProxyReturnValue sendTo(String reply) throws Exception
    {
        try(ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            // The thread writes the reply and closes its socket, which gives the Proxy the end of
            // stream it reads to for replies without a length.
            Thread answer = new Thread(() ->
            {
                try(Socket socket = server.accept())
                {
                    socket.getOutputStream().write(reply.getBytes(StandardCharsets.US_ASCII));
                }
                catch(Exception e)
                {
                    fail(e.toString());
                }
            });
            answer.start();
            // Points the device at the one-time server before the request is sent.
            m_device.setConnection("HTTP", new ConnectionStream("127.0.0.1", String.valueOf(server.getLocalPort())));
            ProxyReturnValue value = new Proxy().startProcessing(m_device, GET);
            // Waits for the answering thread so it is done before the server socket closes.
            answer.join();
            return value;
        }
    }
}
