package be.syvora.sc.apps.eid.be;

import be.syvora.sc.engine.BelpicCard;
import be.syvora.util.FileUtils;

/**
 * Class containing an application main() member function reading out the signature file with the citizen
 * identity data.
 * <p>
 * Steps performed by this application are:<br>
 * - Initialize the BelpicCard object (i.e., get access to the card).<br>
 * - fetch this identity data file signature.<br>
 * - Store it in a file.
 * 
 */
public class ScReadCitizenIdentityDataSignature {

    public ScReadCitizenIdentityDataSignature() {
        // Nothing to do here.
    }

    public static void main(String[] args) {

        if (args.length != 1) {
            System.out.println("Usage: ScReadCitizenIdentityDataSignature <outputFileName>");
            System.exit(-1);
        }

        String outputFileName = args[0];

        try {
            BelpicCard scd = new BelpicCard("");
            byte[] data = scd.readIdentityFileSignatureBytes();
            FileUtils.writeFile(outputFileName, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
