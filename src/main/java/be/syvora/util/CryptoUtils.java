package be.syvora.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helpers of the eID programs.
 */
public class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * Returns the SHA-1 digest of the bytes.
     */
    public static byte[] computeSha1(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }
}
