package be.syvora.sc.apps.eid.be;

import be.syvora.sc.engine.BelpicCard;
import be.syvora.util.FileUtils;

/**
 * Class containing an application main() member function reading out the RRN certificate from the citizen eID card.
 * <p>
 * Steps performed by this application are:<br>
 * - Initialize BelpicCard object (i.e., get access to the card).<br>
 * - fetch RRN certificate.<br>
 * - Store it in a file.
 * 
 */
public class ScReadRRNCertificate {

    public ScReadRRNCertificate() {
        // Nothing to do here.
    }

    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: ScReadRRNCertificate <outputFileName>");
            System.exit(-1);
        }

        // The single argument names the output file. It is written only after the certificate read
        // returns, so a card error leaves no file behind.
        String outputFileName = args[0];

        try {
            BelpicCard scd = new BelpicCard("");
            byte[] data = scd.readRRNCertificateBytes();
            FileUtils.writeFile(outputFileName, data);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
