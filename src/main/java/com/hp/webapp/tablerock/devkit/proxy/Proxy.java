/*
 * Sends an already built HTTP request to a device and returns an outcome code with the response
 * body. startProcessing checks the device and its "HTTPStreams" element, opens a fresh socket
 * through ConnectionStream and writes the request as UTF-8. It then reads the status line and
 * headers with readLine and chooses how to read the body: none for HEAD, 204 or 304, readChunked,
 * readBytes for a Content-Length, or everything until the device closes. Early failures go through
 * failure, which logs and returns an empty body, and the socket is closed in finally once it is
 * open. No fields are kept, so one Proxy can serve any number of calls.
 */
package com.hp.webapp.tablerock.devkit.proxy;

import com.hp.webapp.tablerock.devkit.DebugOutput;
import com.hp.webapp.tablerock.devkit.Device;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Sends a request, as HttpRequest.createRequest built it, to the device through its "HTTPStreams"
 * connection, and reads the body of the device's HTTP response.
 */
public class Proxy
{
    /**
     * Method startProcessing
     *
     * @param device the device to send the request to
     * @param request the whole request: request line, headers, blank line and body
     * @return ProxyReturnValue errOK and the response body, or the error and whatever body came
     */
    public ProxyReturnValue startProcessing(Device device, String request)
    {
        if(device == null)
        {
            return failure(ErrorCodesFromProxy.errNoDevice, "no device given");
        }
        Object stream = device.getElement("HTTPStreams");
        // The instanceof test also covers an absent element, so a missing element or one of
        // another type, such as a String, gives errNoConnectionStream rather than a
        // ClassCastException.
        if(!(stream instanceof ConnectionStream))
        {
            return failure(ErrorCodesFromProxy.errNoConnectionStream, "the device has no HTTPStreams");
        }
        // The socket is opened in its own try so that a failed connect returns errConnectionFailed
        // before the finally below, which would otherwise have no socket to close.
        Socket socket;
        try
        {
            socket = ((ConnectionStream) stream).open();
        }
        catch(IOException e)
        {
            return failure(ErrorCodesFromProxy.errConnectionFailed, e.toString());
        }
        try
        {
            OutputStream out = socket.getOutputStream();
            out.write(request.getBytes("UTF-8"));
            // Flushing before reading makes sure the device has the whole request before the first
            // read waits on it.
            out.flush();
            // Buffered because readLine pulls the head one byte at a time.
            InputStream in = new BufferedInputStream(socket.getInputStream());

            // Status line: "HTTP/1.1 200 OK"
            String[] status = readLine(in).split(" ");
            int code;
            try
            {
                // For "HTTP/1.1 200 OK" the split gives "HTTP/1.1", "200", "OK", so code is 200;
                // for "SSH-2.0-server" the first word lacks "HTTP/", so code is -1; a status line
                // with no second word or a non-numeric one throws and is also turned into -1 by
                // the catch.
                code = status[0].startsWith("HTTP/") ? Integer.parseInt(status[1]) : -1;
            }
            catch(RuntimeException e)
            {
                code = -1;
            }
            if(code < 0)
            {
                return failure(ErrorCodesFromProxy.errNotHttpResponse, "reply is not HTTP");
            }

            // -1 marks that no Content-Length header was seen.
            int contentLength = -1;
            boolean chunked = false;
            // The head ends at its first empty line; if the device closes before that, readLine
            // throws EOFException and the request ends as errReadFailed.
            for(String header = readLine(in); header.length() > 0; header = readLine(in))
            {
                int colon = header.indexOf(':');
                // A header with no colon becomes a name with an empty value that matches neither
                // known header; when a header repeats, its last value wins.
                String name = (colon < 0) ? header : header.substring(0, colon).trim();
                String value = (colon < 0) ? "" : header.substring(colon + 1).trim();
                if(name.equalsIgnoreCase("Content-Length"))
                {
                    // A non-numeric length throws NumberFormatException, which the
                    // RuntimeException catch reports as errReadFailed.
                    contentLength = Integer.parseInt(value);
                }
                else if(name.equalsIgnoreCase("Transfer-Encoding"))
                {
                    chunked = value.equalsIgnoreCase("chunked");
                }
            }

            byte[] body;
            // These responses carry no body under HTTP, so nothing is read even when a
            // Content-Length is given; the HEAD test looks at the start of the request line.
            if(request.startsWith("HEAD") || code == 204 || code == 304)
            {
                body = new byte[0];
            }
            else if(chunked)
            {
                body = readChunked(in);
            }
            else if(contentLength >= 0)
            {
                body = readBytes(in, contentLength);
            }
            else
            {
                // With neither header the body runs until the device closes; each read is bounded
                // by the socket timeout that ConnectionStream sets, and a timeout is an
                // IOException.
                body = in.readAllBytes();
            }

            // Dividing by 100 keeps the status class: 500 gives 5 and errHttpStatus, with the body
            // still returned; 204 gives 2 and errOK with an empty body.
            if(code / 100 != 2)
            {
                DebugOutput.println("------> Proxy: the device answered " + code, 2);
                return new ProxyReturnValue(ErrorCodesFromProxy.errHttpStatus, body);
            }
            return new ProxyReturnValue(ErrorCodesFromProxy.errOK, body);
        }
        catch(IOException | RuntimeException e)
        {
            return failure(ErrorCodesFromProxy.errReadFailed, e.toString());
        }
        finally
        {
            try
            {
                // Runs after every return inside the try above, failures included.
                socket.close();
            }
            catch(IOException e)
            {
                DebugOutput.println("------> Proxy: closing the connection: " + e.toString(), 3);
            }
        }
    }

    /**
     * Returns an empty array rather than null, so callers can always read the length of the
     * content.
     */
    private ProxyReturnValue failure(ErrorCodesFromProxy error, String reason)
    {
        DebugOutput.println("------> Proxy: " + error + ": " + reason, 2);
        return new ProxyReturnValue(error, new byte[0]);
    }

    /**
     * Reads one line of the response head, without its CRLF.
     */
    private String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Only LF ends a line and each CR is dropped, so lines ending in a bare LF are read the
        // same way as CRLF lines.
        while((b = in.read()) != '\n')
        {
            if(b < 0)
            {
                throw new EOFException("connection closed in the response head");
            }
            if(b != '\r')
            {
                line.write(b);
            }
        }
        // ISO-8859-1 maps each byte to one char, so no byte of the head is lost or merged.
        return line.toString("ISO-8859-1");
    }

    private byte[] readBytes(InputStream in, int length) throws IOException
    {
        // readNBytes stops early only at end of stream, so a short result means the device closed
        // mid-body: a Content-Length of 50 with just "short" sent fails here after 5 bytes.
        byte[] bytes = in.readNBytes(length);
        if(bytes.length < length)
        {
            throw new EOFException("connection closed in the response body");
        }
        return bytes;
    }

    /**
     * Reads a chunked body: each chunk's size in hex on a line, the chunk and a CRLF, up to a chunk
     * of size 0 and the trailer lines.
     */
    private byte[] readChunked(InputStream in) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The hex size comes before any ";" extension: "2;x=1" gives 2, "3" gives 3, and "0" skips
        // the loop.
        int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16);
        while(size > 0)
        {
            body.write(readBytes(in, size));
            // Consumes the CRLF that follows each chunk's data; its text is not checked.
            readLine(in);
            size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16);
        }
        // The trailer lines end with an empty line.
        for(String trailer = readLine(in); trailer.length() > 0; trailer = readLine(in))
        {
            DebugOutput.println("------> Proxy: trailer " + trailer, 5);
        }
        return body.toByteArray();
    }
}
