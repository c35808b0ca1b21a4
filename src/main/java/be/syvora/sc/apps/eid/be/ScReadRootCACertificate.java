package be.syvora.sc.apps.eid.be;

import be.syvora.sc.engine.BelpicCard;
import be.syvora.util.FileUtils;

/**
 * Class containing an application main() member function reading out the Root CA certificate from the citizen
 * card.
 * <p>
 * The steps performed by this application are:<br>
 * - Initialize the BelpicCard object (i.e., get access to the card)<br>
 * - fetch Root CA certificate<br>
 * - Store the certificate in a file.
 * 
 */
public class ScReadRootCACertificate {

    public ScReadRootCACertificate() {
        // Nothing to do here.
    }

    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: ScReadRootCACertificate <outputFileName>");
            System.exit(-1);
        }

        String outputFileName = args[0];

        try {
            BelpicCard scd = new BelpicCard("");
            // Reads from the card, not from a local trust store. The bytes are written unchanged
            // to the given path, and any error prints a stack trace instead of setting an exit
            // status.
            byte[] data = scd.readRootCACertificateBytes();
            FileUtils.writeFile(outputFileName, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
