package be.syvora.sc.apps.eid.be;

import be.syvora.sc.engine.BelpicCard;
import be.syvora.util.FileUtils;

/**
 * Class containing an application main() member function reading out the signature file with the
 * citizen address data.
 * <p>
 * Steps performed by this application are:<br>
 * - Initialize the BelpicCard object (i.e., get access to the card).<br>
 * - fetch this address data file signature.<br>
 * - Store it in a file.
 * 
 */
public class ScReadCitizenAddressDataSignature {

    public ScReadCitizenAddressDataSignature() {
        // Nothing to do here.
    }

    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: ScReadCitizenAddressDataSignature <outputFileName>");
            System.exit(-1);
        }

        String outputFileName = args[0];

        try {
            BelpicCard scd = new BelpicCard("");
            // Only the signature over the address file is saved; the address data itself is not
            // read here. A read error skips the write, so no output file is created.
            byte[] data = scd.readAddressFileSignatureBytes();
            FileUtils.writeFile(outputFileName, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
