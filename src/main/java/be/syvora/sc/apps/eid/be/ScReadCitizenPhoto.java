package be.syvora.sc.apps.eid.be;

import be.syvora.sc.engine.BelpicCard;
import be.syvora.util.CryptoUtils;
import be.syvora.util.FileUtils;
import be.syvora.util.TextUtils;

/**
 * Class containing an application main() member function reading out the citizen photo, storing it on disk
 * in a file and computing and printing its hash.
 * <p>The steps performed by this application are:<br>
 * - Initialize BelpicCard object (i.e., get access to the card).<br>
 * - fetch citizen photo.<br>
 * - Store the picture in a file.<br>
 * - Compute SHA-1 hash on the picture and print it.
 */
public class ScReadCitizenPhoto {

    public ScReadCitizenPhoto() {
        // Nothing to do here.
    }

    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: ScReadCitizenPhoto <outputFileName>");
            System.exit(-1);
        }

        String outputFileName = args[0];

        try {
            BelpicCard scd = new BelpicCard("");
            byte[] data = scd.readCitizenPhotoBytes();

            FileUtils.writeFile(outputFileName, data);

            byte[] hash = CryptoUtils.computeSha1(data);

            System.out.println("SHA-1 hash computed on this picture: <" + TextUtils.hexDump(hash) + ">");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
