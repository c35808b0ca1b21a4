package be.syvora.util;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/**
 * Helpers that turn the bytes read from the card into text, and that walk the tag-length-value
 * records of the eID files.
 */
public class TextUtils {

    private TextUtils() {
    }

    /**
     * Returns the bytes as lowercase hex digits, two a byte, without separators.
     */
    public static String hexDump(byte[] data) {
        return hexDump(data, 0, data.length);
    }

    /**
     * Returns <code>length</code> bytes from <code>offset</code> as lowercase hex digits, two a
     * byte, without separators.
     */
    public static String hexDump(byte[] data, int offset, int length) {
        return HexFormat.of().formatHex(data, offset, offset + length);
    }

    /**
     * Returns the tag of the record that starts at <code>pos</code>: the unsigned byte there.
     */
    public static int getTagIdentifier(byte[] data, int pos) {
        return data[pos] & 0xFF;
    }

    /**
     * Returns the length that the length field starting at <code>pos</code> gives. Each 0xFF byte
     * adds 255 and the field goes on in the next byte; the first byte below 0xFF adds its value
     * and ends the field.
     */
    public static int getDataLen(byte[] data, int pos) {
        int len = 0;
        while ((data[pos] & 0xFF) == 0xFF) {
            len += 0xFF;
            pos++;
        }
        return len + (data[pos] & 0xFF);
    }

    /**
     * Returns how many bytes the length field starting at <code>pos</code> takes.
     *
     * @see #getDataLen(byte[], int)
     */
    public static int getLenLen(byte[] data, int pos) {
        int lenLen = 1;
        while ((data[pos++] & 0xFF) == 0xFF) {
            lenLen++;
        }
        return lenLen;
    }

    /**
     * Returns <code>len</code> bytes from <code>pos</code> as UTF-8 text.
     */
    public static String getString(byte[] data, int pos, int len) {
        return new String(data, pos, len, StandardCharsets.UTF_8);
    }
}
