package be.syvora.sc.apps.eid.be;

import be.syvora.sc.engine.BelpicCard;
import be.syvora.util.TextUtils;

import java.security.MessageDigest;
import java.security.Signature;

/**
 * Class containing an application main() member function verifying the Non-Repudiation signature
 * using the signature certificate appearing on its eID card.
 * The steps performed by this application are:
 * <ul>
 * <li> initialize the BelpicCard object to get access to the card and its sc_reader.<br>
 * <li> generate some data to be signed and Compute SHA-1 hash.<br>
 * <li> sign this SHA-1 hash.<br>
 * <li> print signed data and corresponding signature.<br>
 * <li> then perform signature verification.
 * </ul>
 */

public class ScGenerateAndVerifyNonRepudiationSignature {

    public ScGenerateAndVerifyNonRepudiationSignature() {
    }

    /**
     * Same flow as the authentication demo but with the non-repudiation key pair; signing with one
     * pair and verifying with the other fails.
     */
    public static void main(String[] args) {
        if (args.length != 0) {
            System.out.println("Usage: ScGenerateAndVerifyNonRepudiationSignature");
            System.exit(-1);
        }
        try {
            BelpicCard scd = new BelpicCard("");
            byte[] toBeSigned = "this data is being signed".getBytes();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(toBeSigned);
            // Only the SHA-1 digest goes to the card; toBeSigned itself is kept for the verifier
            // below.
            byte[] refsignature = scd.generateNonRepudiationSignature(md.digest());

            System.out.println("signed data = <" + TextUtils.hexDump(toBeSigned) + ">");
            System.out.println("signature = <" + TextUtils.hexDump(refsignature) + ">");

            Signature sig = Signature.getInstance("SHA1WITHRSA");
            sig.initVerify(scd.getPublicNonRepudiationKey());
            // The verifier hashes with SHA-1 itself, so it must get the same raw bytes that were
            // digested above.
            sig.update(toBeSigned);
            boolean validSignature = sig.verify(refsignature);

            System.out.println("Signature verification returns <" + validSignature + ">");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
