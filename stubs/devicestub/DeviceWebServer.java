/*
 * Stand-in for the device's web server, for the tests and the example: it is not the device. A GET
 * is answered with the file of the served folder that the last part of the path names
 * ("/hp/device/status.xml" gives status.xml), or 404 when there is none; a POST with an XML
 * document of the form fields it received, <Form><name>value</name>...</Form>.
 *
 * Run: DeviceWebServer PORT FOLDER (it listens on this machine's loopback address only).
 */
package devicestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A plain stand-in for the device's web server.
 */
public class DeviceWebServer
{
    /**
     * Starts the server on the port given on the command line, serving the folder given after it.
     */
    public static void main(String[] args) throws IOException
    {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("DeviceWebServer: serving " + args[1] + " on port " + args[0]);
    }

    /**
     * Method start
     *
     * @param port the port, 0 for any free one
     * @param folder the folder of the device's XML pages
     * @return HttpServer the running server, whose address tells the port
     */
    public static HttpServer start(int port, File folder) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, folder));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException
    {
        int status = 200;
        byte[] body;
        if(exchange.getRequestMethod().equals("POST"))
        {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<Form>");
            for(String pair : form.split("&"))
            {
                int equals = pair.indexOf('=');
                if(equals > 0)
                {
                    String name = URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8);
                    String value = URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
                    xml.append('<').append(name).append('>')
                        .append(value.replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</").append(name).append('>');
                }
            }
            body = xml.append("</Form>\n").toString().getBytes(StandardCharsets.UTF_8);
        }
        else
        {
            String path = exchange.getRequestURI().getPath();
            File page = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if(page.isFile())
            {
                body = Files.readAllBytes(page.toPath());
            }
            else
            {
                status = 404;
                body = ("no page " + path + "\n").getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
