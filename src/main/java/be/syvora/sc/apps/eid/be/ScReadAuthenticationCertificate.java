package be.syvora.sc.apps.eid.be;

import be.syvora.sc.engine.BelpicCard;
import be.syvora.util.FileUtils;

/**
 *
 * Class that can extract the Authentication Certificate appearing on the citizen eID card. 
 * 
 */
public class ScReadAuthenticationCertificate {

    public ScReadAuthenticationCertificate() {
        // Nothing to do here.
    }

    /**
     * Exactly one argument, the output path, is required; the certificate bytes are written there
     * unchanged. Failures print a stack trace instead of exiting with an error status.
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: ScReadAuthenticationCertificate <outputFileName>");
            System.exit(-1);
        }
        String outputFile = args[0];

        try {
            BelpicCard scd = new BelpicCard("");
            byte[] data = scd.getAuthCertificateBytes();
            FileUtils.writeFile(outputFile, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
