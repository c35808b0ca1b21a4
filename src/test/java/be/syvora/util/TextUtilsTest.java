/*
 * Checks the length field: a lone 0x05 gives 5 in one byte, while 0xFF then 0x03 gives 255 + 3 =
 * 258 in two bytes.
 */
package be.syvora.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextUtilsTest {

    @Test
    void lengthFieldRunsPastFFIntoTheNextByte() {
        byte[] data = {0x05, (byte) 0xFF, 0x03};
        assertEquals(5, TextUtils.getDataLen(data, 0));
        assertEquals(1, TextUtils.getLenLen(data, 0));
        assertEquals(258, TextUtils.getDataLen(data, 1));
        assertEquals(2, TextUtils.getLenLen(data, 1));
    }
}
