import com.hp.webapp.tablerock.devkit.Device;
import com.hp.webapp.tablerock.devkit.DynXMLAttribute;
import com.hp.webapp.tablerock.devkit.MapAttribute;
import com.hp.webapp.tablerock.devkit.Preferences;

import java.io.File;

/**
 * Shows a Sample Printer's status as a web application would: run from the project folder with
 * the address and port of the device's web server.
 */
public class Example
{
    /**
     * @param args the device's address and port
     */
    public static void main(String[] args) throws Exception
    {
        // The home folder is given as an absolute path ending with a separator.
        new Preferences(new File("example").getAbsolutePath() + File.separator);
        Preferences.LoadPreferences("");
        // args must hold the address and the port; with fewer entries this throws
        // ArrayIndexOutOfBoundsException before any device is made.
        Device device = new Device("Sample Printer", args[0], args[1], "definitions", "HTTP", null, null);

        DynXMLAttribute status = (DynXMLAttribute) device.getElement("status");
        System.out.print(status);
        MapAttribute statusMap = (MapAttribute) device.getElement("statusMap");
        // A command other than "Complete" keeps the elements already there while reloading.
        statusMap.update("NoUpdate", "status.xml");
        System.out.print(statusMap);

        device.ParseUnload();
    }
}
