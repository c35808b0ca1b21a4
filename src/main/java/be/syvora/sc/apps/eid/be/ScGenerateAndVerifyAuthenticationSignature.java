package be.syvora.sc.apps.eid.be;

import be.syvora.sc.engine.BelpicCard;
import be.syvora.util.TextUtils;

import java.security.MessageDigest;
import java.security.Signature;

/**
 * Class containing an application main() member function verifying the citizen
 * signature using the citizen certificate appearing on its eID card.
 * <p>
 * This class indeed plays with the Java Cryptographic Architecture API and
 * not necessary with the PKCS #11 API.
 * <p>
 * The steps performed by this application are:<br>
 * - Initialize the BelpicCard object (i.e., get access to smart card)<br>
 * - Generate some data to be signed and perform SHA-1 hash<br>
 * - Sign SHA-1 hash<br>
 * - Print signed data and resulting signature<br>
 * - Then perform signature verification.
 * 
 */
public class ScGenerateAndVerifyAuthenticationSignature {

    public ScGenerateAndVerifyAuthenticationSignature() {
        // Nothing to initialize.
    }

    /**
     * Signs a fixed message on the card with the authentication key, then checks the result
     * against the card's public authentication key.
     */
    public static void main(String[] args) {
        if (args.length != 0) {
            System.out.println("Usage: ScGenerateAndVerifyAuthenticationSignature");
            System.exit(-1);
        }
        try {
            BelpicCard scd = new BelpicCard("");

            byte[] toBeSigned = "this data is being signed".getBytes();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(toBeSigned);
            // The card is given the SHA-1 digest, not the message, so the hash has to be computed
            // here first.
            byte[] refsignature = scd.generateAuthenticationSignature(md.digest());

            System.out.println("signed data = <" + TextUtils.hexDump(toBeSigned) + ">");
            System.out.println("signature = <" + TextUtils.hexDump(refsignature) + ">");


            Signature sig = Signature.getInstance("SHA1WITHRSA");
            sig.initVerify(scd.getPublicAuthenticationKey());
            // SHA1WITHRSA hashes internally, so verification is fed the raw bytes; passing the
            // digest here would make verification fail.
            sig.update(toBeSigned);
            boolean validSignature = sig.verify(refsignature);

            System.out.println("Signature verification returns <" + validSignature + ">");


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
