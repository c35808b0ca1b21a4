/*
 * Reads the identity data file from the eID card through BelpicCard, saves the raw bytes to the
 * file named on the command line, and then walks the bytes as a sequence of tag, length, value
 * fields, printing each one. A single cursor, pos, is shared by every step: each field moves it
 * past its tag byte, its length bytes and its value, so the steps must run in the order the fields
 * appear in the data. Three fields are optional and are recognised only by comparing the tag under
 * the cursor with the constants below; the other tags are read but never checked. Any exception
 * thrown while reading, writing or parsing is caught and its stack trace printed.
 */
package be.syvora.sc.apps.eid.be;

import be.syvora.sc.engine.BelpicCard;
import be.syvora.util.FileUtils;
import be.syvora.util.TextUtils;

/**
 * Class containing an application main() member function reading out the identity data file on the
 * citizen eID card.
 * <p>
 * Steps performed by this application are:<br>
 * - Initialize BelpicCard object (i.e., get access to the card).<br>
 * - fetch citizen identity data file.<br>
 * - Store it in a file.<br>
 * - Parse it and print its fields.
 * 
 */
public class ScReadCitizenIdentityData {

    /**
     * Tag values of the optional fields. When the byte under the cursor differs from the expected
     * constant, the parser takes the field as absent and goes on with the next one.
     */
    public static final int TAG_TWO_FIRST_FIRST_NAMES = 0x08;
    public static final int TAG_NOBLE_CONDITION = 0x0E;
    public static final int TAG_SPECIAL_STATUS = 0x10;

    public ScReadCitizenIdentityData() {
        // Nothing to do here.
    }

    public static void main(String[] args) {
        // Exactly one argument, the output path, is required; otherwise usage is printed and the
        // process exits with status -1.
        if (args.length != 1) {
            System.out.println("Usage: ScReadCitizenIdentityData <outputFileName>");
            System.exit(-1);
        }

        String outputFileName = args[0];

        try {
            BelpicCard scd = new BelpicCard("");
            byte[] data = scd.readCitizenIdentityDataBytes();
            // The raw file is written before any parsing, so it is saved even if the parse below
            // throws.
            FileUtils.writeFile(outputFileName, data);

            // pos always points at the next unread byte and starts on the tag of the first field.
            int pos = 0;
            String str;

            // 0. Tag 0x01 - Card Number
            int tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            // Skip the one-byte tag so that pos lands on the length field.
            pos++;
            int dataLen = TextUtils.getDataLen(data, pos);
            int lenLen = TextUtils.getLenLen(data, pos);
            // Worked example: if the length takes one byte holding 12, pos goes from 1 to 2 here
            // and then to 14 after the value, which is where the next tag sits.
            pos += lenLen;
            str = TextUtils.getString(data, pos, dataLen);
            pos += dataLen;

            System.out.println("Card Number = <" + str + ">");

            // 1. Tag 0x02 - Chip Number
            tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            pos++;
            dataLen = TextUtils.getDataLen(data, pos);
            lenLen = TextUtils.getLenLen(data, pos);
            pos += lenLen;
            // Uses hexDump rather than getString, so these bytes are shown as hex digits instead
            // of being turned into text.
            str = TextUtils.hexDump(data, pos, dataLen);
            pos += dataLen;

            System.out.println("Chip Number = <" + str + ">");

            // 2. Tag 0x03 - Card validity start date.
            tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            pos++;
            dataLen = TextUtils.getDataLen(data, pos);
            lenLen = TextUtils.getLenLen(data, pos);
            pos += lenLen;
            str = TextUtils.getString(data, pos, dataLen);
            pos += dataLen;

            System.out.println("Card validity start date (DD.MM.YYYY) = <" + str + ">");

            // 3. Tag 0x04 - Card validity end date.
            tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            pos++;
            dataLen = TextUtils.getDataLen(data, pos);
            lenLen = TextUtils.getLenLen(data, pos);
            pos += lenLen;
            str = TextUtils.getString(data, pos, dataLen);
            pos += dataLen;

            System.out.println("Card validity end date (DD.MM.YYYY) = <" + str + ">");

            // 4. Tag 0x05 - Card delivery municipality
            tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            pos++;
            dataLen = TextUtils.getDataLen(data, pos);
            lenLen = TextUtils.getLenLen(data, pos);
            pos += lenLen;
            str = TextUtils.getString(data, pos, dataLen);
            pos += dataLen;

            System.out.println("Card delivery municipality = <" + str + ">");

            // 5. Tag 0x06 - National Number
            tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            pos++;
            dataLen = TextUtils.getDataLen(data, pos);
            lenLen = TextUtils.getLenLen(data, pos);
            pos += lenLen;
            str = TextUtils.getString(data, pos, dataLen);
            pos += dataLen;

            System.out.println("National Number = <" + str + ">");

            // 6. Tag 0x07 - Name
            tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            pos++;
            dataLen = TextUtils.getDataLen(data, pos);
            lenLen = TextUtils.getLenLen(data, pos);
            pos += lenLen;
            str = TextUtils.getString(data, pos, dataLen);
            pos += dataLen;

            System.out.println("Name = <" + str + ">");

            // 7. Tag 0x08 - 2 first first names (ev.)
            tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            // If the field is missing, tagIdentifier already holds the next field's tag and pos
            // still points at it. If it is present, this block consumes the field and reads the
            // following tag. Either way, pos ends on a tag byte.
            if (tagIdentifier == TAG_TWO_FIRST_FIRST_NAMES) {
                pos++;
                dataLen = TextUtils.getDataLen(data, pos);
                lenLen = TextUtils.getLenLen(data, pos);
                pos += lenLen;
                str = TextUtils.getString(data, pos, dataLen);
                pos += dataLen;

                System.out.println("2 First First Names = <" + str + ">");

                // Read next tag, which cannot be 0x08
                tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            }

            // 8. Tag 0x09 - first letter of 3rd first name
            pos++;
            // The pos++ just above skips whichever tag byte the optional block left under the
            // cursor, so this field's own tag is never compared with any value.
            dataLen = TextUtils.getDataLen(data, pos);
            lenLen = TextUtils.getLenLen(data, pos);
            pos += lenLen;
            str = TextUtils.getString(data, pos, dataLen);
            pos += dataLen;

            System.out.println("First letter of 3rd first name = <" + str + ">");

            // 9. Tag 0x0A - nationality
            tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            pos++;
            dataLen = TextUtils.getDataLen(data, pos);
            lenLen = TextUtils.getLenLen(data, pos);
            pos += lenLen;
            str = TextUtils.getString(data, pos, dataLen);
            pos += dataLen;

            System.out.println("Nationality = <" + str + ">");

            // 10. Tag 0x0B - birth location
            tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            pos++;
            dataLen = TextUtils.getDataLen(data, pos);
            lenLen = TextUtils.getLenLen(data, pos);
            pos += lenLen;
            str = TextUtils.getString(data, pos, dataLen);
            pos += dataLen;

            System.out.println("Birth location = <" + str + ">");

            // 11. Tag 0x0C - birth date
            tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            pos++;
            dataLen = TextUtils.getDataLen(data, pos);
            lenLen = TextUtils.getLenLen(data, pos);
            pos += lenLen;
            str = TextUtils.getString(data, pos, dataLen);
            pos += dataLen;

            System.out.println("Birth Date (DD mmmm YYYY) = <" + str + ">");

            // 12. Tag 0x0D - Sex
            tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            pos++;
            dataLen = TextUtils.getDataLen(data, pos);
            lenLen = TextUtils.getLenLen(data, pos);
            pos += lenLen;
            str = TextUtils.getString(data, pos, dataLen);
            pos += dataLen;

            System.out.println("Sex = <" + str + ">");

            // 13. Tag 0x0E - Noble condition (ev.)
            tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            // Same optional-field pattern as the first-names block: when the tag does not match,
            // pos stays on the next field's tag.
            if (tagIdentifier == TAG_NOBLE_CONDITION) {
                pos++;
                dataLen = TextUtils.getDataLen(data, pos);
                lenLen = TextUtils.getLenLen(data, pos);
                pos += lenLen;
                str = TextUtils.getString(data, pos, dataLen);
                pos += dataLen;

                System.out.println("Noble condition = <" + str + ">");

                // Read next tag, which cannot be 0x0E
                tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            }

            // 14. Tag 0x0F - Document type
            pos++;
            // As with the third first name, the preceding pos++ skips the tag left under the
            // cursor by the noble-condition check.
            dataLen = TextUtils.getDataLen(data, pos);
            lenLen = TextUtils.getLenLen(data, pos);
            pos += lenLen;
            str = TextUtils.getString(data, pos, dataLen);
            pos += dataLen;

            System.out.println("Document type = <" + str + ">");

            // 15. Tag 0x10 - Special status (ev.)
            tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            // Third optional field; when it is absent, pos is left on the tag of the photo hash.
            if (tagIdentifier == TAG_SPECIAL_STATUS) {
                pos++;
                dataLen = TextUtils.getDataLen(data, pos);
                lenLen = TextUtils.getLenLen(data, pos);
                pos += lenLen;
                str = TextUtils.getString(data, pos, dataLen);
                pos += dataLen;

                System.out.println("Special status = <" + str + ">");

                // Read next tag, which cannot be 0x10
                tagIdentifier = TextUtils.getTagIdentifier(data, pos);
            }

            // 16. Tag 0x11 - Hash photo
            pos++;
            // This is the last field parsed, so any bytes after the hash are ignored.
            dataLen = TextUtils.getDataLen(data, pos);
            lenLen = TextUtils.getLenLen(data, pos);
            pos += lenLen;
            // The photo hash is binary, so it is printed as hex like the chip number.
            str = TextUtils.hexDump(data, pos, dataLen);
            pos += dataLen;

            System.out.println("Hash Photo = <" + str + ">");
        } catch (Exception ex) {
            // An error ends the run with only a stack trace; main then returns without calling
            // System.exit.
            ex.printStackTrace();
        }
    }
}
