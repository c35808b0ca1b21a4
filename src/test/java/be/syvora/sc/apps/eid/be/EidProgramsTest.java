/*
 * Runs each eID program through its main against a fresh copy of the sample card, made before
 * every test, and compares what it prints or writes with the card's own files. Output and errors
 * come back as one string from SampleCard.run, so the checks use contains. Several tests change
 * the card files first, so their steps must stay in order.
 */
package be.syvora.sc.apps.eid.be;

import static cardreader.SampleCard.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cardreader.SampleCard;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The eID programs, each through its main, on a copy of the sample card.
 */
class EidProgramsTest {

    private static final String PACKAGE = "be.syvora.sc.apps.eid.be.";

    @TempDir
    Path dir;

    Path card;

    @BeforeEach
    void insertCard() throws Exception {
        // The copy lives in the temporary folder and cardreader.folder points at it, so no test
        // changes the sample itself.
        card = SampleCard.insert(dir.resolve("card"));
    }

    @Test
    void readsTheATR() throws Exception {
        // The ATR file holds hex text, stripped and lowercased to match the lowercase form
        // TextUtils.hexDump writes.
        String atr = Files.readString(card.resolve("ATR")).strip().toLowerCase();
        assertTrue(run(PACKAGE + "ScReadATR", "").contains("atr = <" + atr + ">"));
    }

    @ParameterizedTest
    @CsvSource({
        "ScReadAuthenticationCertificate, DF00/5038, ''",
        "ScReadNonRepudiationCertificate, DF00/5039, ''",
        "ScReadCACertificate, DF00/503A, ''",
        "ScReadRootCACertificate, DF00/503B, ''",
        "ScReadRRNCertificate, DF00/503C, ''",
        "ScReadCitizenIdentityData, DF01/4031, Hash Photo = <134c933a2014c08c971c80e173af34e932a62e56>",
        "ScReadCitizenIdentityDataSignature, DF01/4032, ''",
        "ScReadCitizenAddressDataSignature, DF01/4034, ''",
        "ScReadCitizenPhoto, DF01/4035, SHA-1 hash computed on this picture: <134c933a2014c08c971c80e173af34e932a62e56>",
    })
    void writesTheCardFile(String program, String cardFile, String printed) throws Exception {
        Path output = dir.resolve("output");
        // An empty printed value always matches, so most rows check only the written file. The
        // identity-data and photo rows expect the same digest, which ties the photo hash in the
        // identity file to the SHA-1 of the photo.
        assertTrue(run(PACKAGE + program, "", output.toString()).contains(printed));
        assertArrayEquals(Files.readAllBytes(card.resolve(cardFile)), Files.readAllBytes(output));
    }

    @Test
    void readsEverything() throws Exception {
        // The last argument is a name prefix: each file is written as dir/all_ plus its suffix,
        // and the map pairs seven suffixes with the card file each must equal.
        run(PACKAGE + "ScReadEverything", "", dir + "/all_");
        Map<String, String> files = Map.of("AuthenticationCertificate.der", "DF00/5038", "NonRepudiationCertificate.der", "DF00/5039",
                "Picture.jpg", "DF01/4035", "IdentityFileSignature.bin", "DF01/4032", "IdentityFile.bin", "DF01/4031",
                "CaCertificate.der", "DF00/503A", "RootCaCertificate.der", "DF00/503B");
        for (Map.Entry<String, String> file : files.entrySet()) {
            assertArrayEquals(Files.readAllBytes(card.resolve(file.getValue())), Files.readAllBytes(dir.resolve("all_" + file.getKey())));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"ScGenerateAndVerifyAuthenticationSignature", "ScGenerateAndVerifyNonRepudiationSignature"})
    void signsAndVerifies(String program) throws Exception {
        // The PIN ends at the newline, which is where askPin stops when it reads System.in without
        // a console.
        assertTrue(run(PACKAGE + program, "1234\n").contains("Signature verification returns <true>"));
    }

    @Test
    void wrongPinsBlockTheCardUntilThePuksUnblockIt() throws Exception {
        String program = PACKAGE + "ScGenerateAndVerifyAuthenticationSignature";
        // Each wrong PIN reports the count from the low nibble of the card's 63Cx status, falling
        // 2, 1, 0. After that even the right PIN fails, and check reports status 6983.
        assertTrue(run(program, "0000\n").contains("Wrong PIN, 2 tries left"));
        assertTrue(run(program, "0000\n").contains("Wrong PIN, 1 tries left"));
        assertTrue(run(program, "0000\n").contains("Wrong PIN, 0 tries left"));
        assertTrue(run(program, "1234\n").contains("status word 6983"));
        // pinBlock joins the two PUKs into one 12-digit block, so their order matters: swapped,
        // the card answers 6300; in order, nothing is printed and the PIN works again.
        assertTrue(run(PACKAGE + "ScUnblockCard", "", "222222", "111111").contains("status word 6300"));
        assertTrue(run(PACKAGE + "ScUnblockCard", "", "111111", "222222").isEmpty());
        assertTrue(run(program, "1234\n").contains("Signature verification returns <true>"));
    }

    @Test
    void identityDataWithAndWithoutTheOptionalFields() throws Exception {
        String sample = run(PACKAGE + "ScReadCitizenIdentityData", "", dir.resolve("sample").toString());
        assertTrue(sample.contains("2 First First Names = <Alice Marie>\nFirst letter of 3rd first name = <J>"));
        assertTrue(sample.contains("Sex = <V>\nDocument type = <1>\nHash Photo = <"));

        // Tag 8 is left out and tags 14 and 16 are added, so the first-names line must disappear
        // and the noble condition and special status lines must appear.
        Files.write(card.resolve("DF01/4031"), tlv(1, "590123456789", 2, "chip", 3, "01.07.2026", 4, "01.07.2036", 5, "Brussel",
                6, "71071500070", 7, "Specimen", 9, "J", 10, "Belg", 11, "Leuven", 12, "15 JUL 1971", 13, "V",
                14, "Baron", 15, "1", 16, "3", 17, "hash"));
        String other = run(PACKAGE + "ScReadCitizenIdentityData", "", dir.resolve("other").toString());
        assertFalse(other.contains("2 First First Names"));
        assertTrue(other.contains("Name = <Specimen>\nFirst letter of 3rd first name = <J>"));
        assertTrue(other.contains("Noble condition = <Baron>\nDocument type = <1>\nSpecial status = <3>\nHash Photo = <68617368>"));
    }

    @Test
    void aMissingFileAnUnknownCardOrNoCard() throws Exception {
        Path photo = dir.resolve("photo.jpg");
        Files.delete(card.resolve("DF01/4035"));
        // Each step removes more. First the photo file goes, so its select answers 6A82. Then DF01
        // goes, which fails the constructor's check. Then the whole card goes, leaving no reader
        // with a card. No step may leave a photo file behind.
        assertTrue(run(PACKAGE + "ScReadCitizenPhoto", "", photo.toString()).contains("NoSuchFeature: The card has no file 3F00/DF01/4035"));
        Files.move(card.resolve("DF01"), dir.resolve("DF01"));
        assertTrue(run(PACKAGE + "ScReadCitizenPhoto", "", photo.toString()).contains("UnknownCardException"));
        Files.move(card, dir.resolve("removed"));
        assertTrue(run(PACKAGE + "ScReadCitizenPhoto", "", photo.toString()).contains("SmartCardReaderException: No card in any card reader"));
        assertFalse(Files.exists(photo));
    }

    /** The eID files' records: a tag byte, a one-byte length, the UTF-8 value. */
    private static byte[] tlv(Object... tagsAndValues) {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (int i = 0; i < tagsAndValues.length; i += 2) {
            byte[] value = ((String) tagsAndValues[i + 1]).getBytes(StandardCharsets.UTF_8);
            records.write((Integer) tagsAndValues[i]);
            // The length is one byte, so each value must stay below 255 bytes;
            // TextUtils.getDataLen would read a 0xFF byte as a continuation.
            records.write(value.length);
            records.writeBytes(value);
        }
        return records.toByteArray();
    }
}
