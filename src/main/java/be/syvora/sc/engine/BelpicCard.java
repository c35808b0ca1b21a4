package be.syvora.sc.engine;

import be.syvora.sc.exceptions.InvalidResponse;
import be.syvora.sc.exceptions.NoSuchFeature;
import be.syvora.sc.exceptions.SmartCardReaderException;
import be.syvora.sc.exceptions.UnknownCardException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HexFormat;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

/**
 * The Belgian eID card in the first card reader that holds one, reached through
 * javax.smartcardio.
 * <p>
 * Files are read by selecting their path from the master file (3F00) and reading them in
 * successive chunks. Signatures are made on the card, after the citizen has given the PIN on
 * the console.
 */
public class BelpicCard {

    private static final int SW_OK = 0x9000;
    private static final int SW_FILE_NOT_FOUND = 0x6A82;
    private static final int SW_OFFSET_BEYOND_END = 0x6B00;
    private static final int SW_WRONG_PIN = 0x63C0;
    private static final int CHUNK = 256;

    /** Key references of the two private keys, as MSE:SET names them. */
    private static final int AUTHENTICATION_KEY = 0x82;
    private static final int NON_REPUDIATION_KEY = 0x83;

    /** DER DigestInfo header of a SHA-1 digest, which the card signs with PKCS #1 v1.5. */
    private static final byte[] SHA1_DIGEST_INFO = HexFormat.of().parseHex("3021300906052b0e03021a05000414");

    private final String applicationName;
    private final Card card;
    private final CardChannel channel;

    /**
     * Connects to the card in the first card reader that holds one.
     *
     * @param applicationName shown where the PIN is asked
     * @throws SmartCardReaderException when there is no reader or no card
     * @throws UnknownCardException when the card has no eID directories DF00 and DF01
     */
    public BelpicCard(String applicationName) throws SmartCardReaderException, UnknownCardException {
        this.applicationName = applicationName;
        try {
            List<CardTerminal> terminals = TerminalFactory.getDefault().terminals().list(CardTerminals.State.CARD_PRESENT);
            if (terminals.isEmpty()) {
                throw new SmartCardReaderException("No card in any card reader");
            }
            card = terminals.get(0).connect("*");
        } catch (CardException ex) {
            throw new SmartCardReaderException("No card reader could be reached", ex);
        }
        channel = card.getBasicChannel();
        if (select(0xDF00) != SW_OK || select(0xDF01) != SW_OK) {
            throw new UnknownCardException("The card in " + card + " is not a Belgian eID card");
        }
    }

    /**
     * Returns the card's Answer To Reset.
     */
    public byte[] fetchATR() {
        return card.getATR().getBytes();
    }

    public byte[] getAuthCertificateBytes() throws InvalidResponse, NoSuchFeature, SmartCardReaderException {
        return readFile(0xDF00, 0x5038);
    }

    public byte[] getNonRepCertificateBytes() throws InvalidResponse, NoSuchFeature, SmartCardReaderException {
        return readFile(0xDF00, 0x5039);
    }

    public byte[] readCACertificateBytes() throws InvalidResponse, NoSuchFeature, SmartCardReaderException {
        return readFile(0xDF00, 0x503A);
    }

    public byte[] readRootCACertificateBytes() throws InvalidResponse, NoSuchFeature, SmartCardReaderException {
        return readFile(0xDF00, 0x503B);
    }

    public byte[] readRRNCertificateBytes() throws InvalidResponse, NoSuchFeature, SmartCardReaderException {
        return readFile(0xDF00, 0x503C);
    }

    public byte[] readCitizenIdentityDataBytes() throws InvalidResponse, NoSuchFeature, SmartCardReaderException {
        return readFile(0xDF01, 0x4031);
    }

    public byte[] readIdentityFileSignatureBytes() throws InvalidResponse, NoSuchFeature, SmartCardReaderException {
        return readFile(0xDF01, 0x4032);
    }

    public byte[] readAddressFileSignatureBytes() throws InvalidResponse, NoSuchFeature, SmartCardReaderException {
        return readFile(0xDF01, 0x4034);
    }

    public byte[] readCitizenPhotoBytes() throws InvalidResponse, NoSuchFeature, SmartCardReaderException {
        return readFile(0xDF01, 0x4035);
    }

    /**
     * Returns the public key of the authentication certificate.
     */
    public PublicKey getPublicAuthenticationKey() throws InvalidResponse, NoSuchFeature, SmartCardReaderException, CertificateException {
        return publicKeyOf(getAuthCertificateBytes());
    }

    /**
     * Returns the public key of the non-repudiation certificate.
     */
    public PublicKey getPublicNonRepudiationKey() throws InvalidResponse, NoSuchFeature, SmartCardReaderException, CertificateException {
        return publicKeyOf(getNonRepCertificateBytes());
    }

    /**
     * Asks the PIN, then signs the SHA-1 digest with the authentication key.
     *
     * @return the PKCS #1 v1.5 signature, as SHA1withRSA verifies it
     */
    public byte[] generateAuthenticationSignature(byte[] sha1Digest) throws InvalidResponse, SmartCardReaderException, IOException {
        return generateSignature(AUTHENTICATION_KEY, sha1Digest);
    }

    /**
     * Asks the PIN, then signs the SHA-1 digest with the non-repudiation key.
     *
     * @return the PKCS #1 v1.5 signature, as SHA1withRSA verifies it
     */
    public byte[] generateNonRepudiationSignature(byte[] sha1Digest) throws InvalidResponse, SmartCardReaderException, IOException {
        return generateSignature(NON_REPUDIATION_KEY, sha1Digest);
    }

    /**
     * Unblocks a PIN that wrong tries blocked, with the citizen's and the government's PUK.
     */
    public void reActivateCard(String puk1, String puk2) throws InvalidResponse, SmartCardReaderException {
        check(transmit(new CommandAPDU(0x00, 0x2C, 0x00, 0x01, pinBlock(puk1 + puk2))));
    }

    private byte[] generateSignature(int keyReference, byte[] sha1Digest) throws InvalidResponse, SmartCardReaderException, IOException {
        ResponseAPDU answer = transmit(new CommandAPDU(0x00, 0x20, 0x00, 0x01, pinBlock(askPin())));
        if ((answer.getSW() & 0xFFF0) == SW_WRONG_PIN) {
            throw new InvalidResponse("Wrong PIN, " + (answer.getSW() & 0x0F) + " tries left");
        }
        check(answer);
        byte[] securityEnvironment = {(byte) 0x80, 0x01, 0x01, (byte) 0x84, 0x01, (byte) keyReference};
        check(transmit(new CommandAPDU(0x00, 0x22, 0x41, 0xB6, securityEnvironment)));
        ByteArrayOutputStream digestInfo = new ByteArrayOutputStream();
        digestInfo.write(SHA1_DIGEST_INFO);
        digestInfo.write(sha1Digest);
        return check(transmit(new CommandAPDU(0x00, 0x2A, 0x9E, 0x9A, digestInfo.toByteArray(), CHUNK))).getData();
    }

    private String askPin() throws IOException {
        String prompt = (applicationName.isEmpty() ? "" : applicationName + ": ") + "PIN of your eID card: ";
        Console console = System.console();
        if (console != null) {
            return new String(console.readPassword(prompt));
        }
        System.out.print(prompt);
        System.out.flush();
        StringBuilder pin = new StringBuilder();
        for (int c = System.in.read(); c != -1 && c != '\n'; c = System.in.read()) {
            if (c != '\r') {
                pin.append((char) c);
            }
        }
        return pin.toString();
    }

    /**
     * Format 2 PIN block: 0x2N for N digits, the digits two a byte, padded with 0xF to 8 bytes.
     */
    private static byte[] pinBlock(String digits) {
        return HexFormat.of().parseHex((Integer.toHexString(0x20 | digits.length()) + digits + "FFFFFFFFFFFFFF").substring(0, 16));
    }

    private byte[] readFile(int directory, int file) throws InvalidResponse, NoSuchFeature, SmartCardReaderException {
        byte[] path = {(byte) (directory >> 8), (byte) directory, (byte) (file >> 8), (byte) file};
        ResponseAPDU selected = transmit(new CommandAPDU(0x00, 0xA4, 0x08, 0x0C, path));
        if (selected.getSW() == SW_FILE_NOT_FOUND) {
            throw new NoSuchFeature("The card has no file 3F00/" + Integer.toHexString(directory).toUpperCase() + "/" + Integer.toHexString(file).toUpperCase());
        }
        check(selected);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        while (true) {
            int offset = content.size();
            ResponseAPDU chunk = transmit(new CommandAPDU(0x00, 0xB0, offset >> 8, offset & 0xFF, CHUNK));
            if (chunk.getSW() == SW_OFFSET_BEYOND_END) {
                break;
            }
            content.writeBytes(check(chunk).getData());
            if (chunk.getNr() < CHUNK) {
                break;
            }
        }
        return content.toByteArray();
    }

    private int select(int directory) throws SmartCardReaderException {
        return transmit(new CommandAPDU(0x00, 0xA4, 0x08, 0x0C, new byte[] {(byte) (directory >> 8), (byte) directory})).getSW();
    }

    private ResponseAPDU transmit(CommandAPDU command) throws SmartCardReaderException {
        try {
            return channel.transmit(command);
        } catch (CardException ex) {
            throw new SmartCardReaderException("The card reader failed to pass a command", ex);
        }
    }

    private static ResponseAPDU check(ResponseAPDU answer) throws InvalidResponse {
        if (answer.getSW() != SW_OK) {
            throw new InvalidResponse("The card answered status word " + Integer.toHexString(answer.getSW()).toUpperCase());
        }
        return answer;
    }

    private static PublicKey publicKeyOf(byte[] certificate) throws CertificateException {
        return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certificate)).getPublicKey();
    }
}
