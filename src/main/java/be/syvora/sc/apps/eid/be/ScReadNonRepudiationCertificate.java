package be.syvora.sc.apps.eid.be;

import be.syvora.sc.engine.BelpicCard;
import be.syvora.util.FileUtils;

/**
 * Class containing an application main() member function reading out the citizen Non Repudiation Signature
 * certificate from the citizen eID card and storing it in a file.
 */
public class ScReadNonRepudiationCertificate {

    public ScReadNonRepudiationCertificate() {
        // Nothing to do here.
    }

    /**
     * Requires exactly one argument, the output path. The certificate is written unparsed, as
     * returned by the card; errors print a stack trace and main returns normally.
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: ScReadNonRepudiationCertificate <outputFileName>");
            System.exit(-1);
        }

        try {
            BelpicCard scd = new BelpicCard("");
            byte[] data = scd.getNonRepCertificateBytes();
            FileUtils.writeFile(args[0], data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
