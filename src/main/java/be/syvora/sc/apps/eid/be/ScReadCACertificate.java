package be.syvora.sc.apps.eid.be;

import be.syvora.sc.engine.BelpicCard;
import be.syvora.util.FileUtils;

/**
 * Class containing an application main() member function reading out the CA certificate from the
 * citizen eID card.
 * <p>
 * Steps performed by this application are:<br>
 * - Initialize the BelpicCard object (i.e., get access to smart card).<br>
 * - fetch CA certificate.<br>
 * - Store certificate in a file.
 * 
 */
public class ScReadCACertificate {

    public ScReadCACertificate() {
        // Nothing to do here.
    }

    /**
     * Takes one argument, the output file path. The certificate bytes are written as returned by
     * the card, and writing starts only after the read returns.
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: ScReadCACertificate <outputFileName>");
            System.exit(-1);
        }

        try {
            BelpicCard scd = new BelpicCard("");
            byte[] data = scd.readCACertificateBytes();
            FileUtils.writeFile(args[0], data);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
