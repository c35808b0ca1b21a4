package be.syvora.sc.apps.eid.be;

import be.syvora.sc.engine.BelpicCard;
import be.syvora.util.FileUtils;

/**
 * Class containing an application main() member function that implements an eID file system crawler.
 * <p>
 * Steps performed by this application are:<br>
 * - Initialize the BelpicCard object (i.e., get access to the card)<br>
 * - fetch citizen authentication certificate and store it in a file.<br>
 * - fetch citizen non-repudiation certificate and store it in a file.<br>
 * - fetch citizen photo and store it in a file.<br>
 * - fetch citizen identity file signature and store it in a file.<br>
 * - fetch citizen identity data file and store it in a file.<br>
 * - fetch CA certificate and store it in a file.<br>
 * - fetch Root CA certificate and store it in a file.
 * After each step the current time and the time elapsed since the start of that step are printed.
 * 
 */
public class ScReadEverything {

    public ScReadEverything() {
        // Nothing to do here.
    }

    /**
     * Runs each read in sequence. An exception in any step skips all later steps, but files
     * written by earlier steps remain.
     */
    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: ScReadEverything <fileNamePrefix>");
            System.exit(-1);
        }

        // The prefix is joined without a separator: "out/card1_" yields "out/card1_Picture.jpg",
        // so a directory prefix needs its trailing slash.
        String prefix = args[0];

        try {
            System.out.println("initializing smartcard engine");
            long startTime = System.currentTimeMillis();
            BelpicCard scd = new BelpicCard("");
            // Elapsed is in milliseconds; the printed time is the current time in milliseconds
            // since the epoch.
            long elapsed = System.currentTimeMillis() - startTime;
            System.out.println("time = <" + System.currentTimeMillis() + ">, elapsed = <" + elapsed + ">");
            // The timer restarts after printing, so each elapsed figure covers one card read plus
            // its file write, but not the previous step's console output.
            startTime = System.currentTimeMillis();

            System.out.println("reading out citizen authentication certificate");
            // Each card read completes before writeFile is called, so a failed read leaves no file
            // for that step.
            FileUtils.writeFile(prefix + "AuthenticationCertificate.der", scd.getAuthCertificateBytes());
            elapsed = System.currentTimeMillis() - startTime;
            System.out.println("time = <" + System.currentTimeMillis() + ">, elapsed = <" + elapsed + ">");
            startTime = System.currentTimeMillis();


            System.out.println("reading out citizen non-repudiation certificate");
            FileUtils.writeFile(prefix + "NonRepudiationCertificate.der", scd.getNonRepCertificateBytes());
            elapsed = System.currentTimeMillis() - startTime;
            System.out.println("time = <" + System.currentTimeMillis() + ">, elapsed = <" + elapsed + ">");
            startTime = System.currentTimeMillis();

            System.out.println("reading citizen photo");
            FileUtils.writeFile(prefix + "Picture.jpg", scd.readCitizenPhotoBytes());
            elapsed = System.currentTimeMillis() - startTime;
            System.out.println("time = <" + System.currentTimeMillis() + ">, elapsed = <" + elapsed + ">");
            startTime = System.currentTimeMillis();

            System.out.println("reading out citizen identity file signature");
            FileUtils.writeFile(prefix + "IdentityFileSignature.bin", scd.readIdentityFileSignatureBytes());
            elapsed = System.currentTimeMillis() - startTime;
            System.out.println("time = <" + System.currentTimeMillis() + ">, elapsed = <" + elapsed + ">");
            startTime = System.currentTimeMillis();

            System.out.println("reading out citizen identity file");
            FileUtils.writeFile(prefix + "IdentityFile.bin", scd.readCitizenIdentityDataBytes());
            elapsed = System.currentTimeMillis() - startTime;
            System.out.println("time = <" + System.currentTimeMillis() + ">, elapsed = <" + elapsed + ">");
            startTime = System.currentTimeMillis();

            System.out.println("reading out ca certificate");
            FileUtils.writeFile(prefix + "CaCertificate.der", scd.readCACertificateBytes());
            elapsed = System.currentTimeMillis() - startTime;
            System.out.println("time = <" + System.currentTimeMillis() + ">, elapsed = <" + elapsed + ">");
            startTime = System.currentTimeMillis();

            System.out.println("reading out root ca certificate");
            FileUtils.writeFile(prefix + "RootCaCertificate.der", scd.readRootCACertificateBytes());
            elapsed = System.currentTimeMillis() - startTime;
            System.out.println("time = <" + System.currentTimeMillis() + ">, elapsed = <" + elapsed + ">");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
