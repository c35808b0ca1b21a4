/*
 * Stand-in for the card reader and the Belgian eID card, which this machine lacks: a
 * javax.smartcardio provider whose one reader holds a card that is a folder (sample: stubs/card).
 * Only the run's settings choose it (stubs/java.args): java.security.properties naming this
 * provider, javax.smartcardio.TerminalFactory.DefaultType=FolderCard, and cardreader.folder
 * naming the card's folder. The folder holds:
 *   ATR                      the ATR as hex text
 *   DF00/5038 ... DF01/4035  the card's files, as bytes
 *   82.key, 83.key           the authentication and non-repudiation private keys, PKCS #8 DER
 *   PIN, PUK                 the PIN's digits; the twelve digits of puk1 then puk2
 *   TRIES                    the PIN's tries left, written by the card (3 when absent)
 * A folder without DF00 and DF01 is a card that is no eID card.
 */
package cardreader;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

/**
 * The provider of the card reader stand-in: TerminalFactory type "FolderCard".
 */
public class FolderCardProvider extends Provider {

    private static final int PIN_TRIES = 3;

    public FolderCardProvider() {
        super("FolderCard", "1.0", "Card reader stand-in whose card is a folder");
        put("TerminalFactory.FolderCard", Factory.class.getName());
    }

    /**
     * The TerminalFactory of the provider: one reader, holding the card of cardreader.folder.
     */
    public static class Factory extends TerminalFactorySpi {

        public Factory(Object parameters) {
        }

        @Override
        protected CardTerminals engineTerminals() {
            return new CardTerminals() {
                @Override
                public List<CardTerminal> list(State state) {
                    String folder = System.getProperty("cardreader.folder");
                    Reader reader = new Reader(folder == null ? null : Paths.get(folder));
                    boolean present = reader.isCardPresent();
                    return state == State.ALL || state == (present ? State.CARD_PRESENT : State.CARD_ABSENT) ? List.of(reader) : List.of();
                }

                @Override
                public boolean waitForChange(long timeout) {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }

    private static class Reader extends CardTerminal {

        private final Path folder;

        Reader(Path folder) {
            this.folder = folder;
        }

        @Override
        public String getName() {
            return "FolderCard reader";
        }

        @Override
        public Card connect(String protocol) throws CardException {
            if (!isCardPresent()) {
                throw new CardException("No card in " + getName());
            }
            return new FolderCard(folder);
        }

        @Override
        public boolean isCardPresent() {
            return folder != null && Files.isDirectory(folder);
        }

        @Override
        public boolean waitForCardPresent(long timeout) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean waitForCardAbsent(long timeout) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * A connection to the card: the folder, and what the commands of this connection chose.
     */
    private static class FolderCard extends Card {

        private final Path folder;
        private final CardChannel channel = new FolderChannel(this);
        private Path selected;
        private boolean pinVerified;
        private int keyReference;

        FolderCard(Path folder) {
            this.folder = folder;
        }

        @Override
        public ATR getATR() {
            try {
                return new ATR(HexFormat.of().parseHex(Files.readString(folder.resolve("ATR")).strip()));
            } catch (IOException ex) {
                throw new IllegalStateException("The card has no readable ATR", ex);
            }
        }

        @Override
        public String getProtocol() {
            return "T=1";
        }

        @Override
        public CardChannel getBasicChannel() {
            return channel;
        }

        @Override
        public CardChannel openLogicalChannel() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void beginExclusive() {
        }

        @Override
        public void endExclusive() {
        }

        @Override
        public byte[] transmitControlCommand(int controlCode, byte[] command) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void disconnect(boolean reset) {
        }

        @Override
        public String toString() {
            return "FolderCard " + folder;
        }

        /**
         * Answers one command as the eID card does.
         */
        ResponseAPDU answer(CommandAPDU command) throws IOException, GeneralSecurityException {
            byte[] data = command.getData();
            switch (command.getINS()) {
            case 0xA4: // SELECT by path from the master file
                Path target = folder;
                for (int i = 0; i + 1 < data.length; i += 2) {
                    target = target.resolve(HexFormat.of().withUpperCase().formatHex(data, i, i + 2));
                }
                if (!Files.exists(target)) {
                    return status(0x6A82);
                }
                selected = target;
                return status(0x9000);
            case 0xB0: // READ BINARY
                if (selected == null || !Files.isRegularFile(selected)) {
                    return status(0x6986);
                }
                byte[] file = Files.readAllBytes(selected);
                int offset = command.getP1() << 8 | command.getP2();
                if (offset >= file.length) {
                    return status(0x6B00);
                }
                return response(Arrays.copyOfRange(file, offset, Math.min(file.length, offset + command.getNe())));
            case 0x20: // VERIFY the PIN
                int tries = triesLeft();
                if (tries == 0) {
                    return status(0x6983);
                }
                pinVerified = digits(data).equals(Files.readString(folder.resolve("PIN")).strip());
                tries = pinVerified ? PIN_TRIES : tries - 1;
                Files.writeString(folder.resolve("TRIES"), Integer.toString(tries));
                return status(pinVerified ? 0x9000 : 0x63C0 | tries);
            case 0x2C: // RESET RETRY COUNTER with the PUKs
                if (!digits(data).equals(Files.readString(folder.resolve("PUK")).strip())) {
                    return status(0x6300);
                }
                Files.writeString(folder.resolve("TRIES"), Integer.toString(PIN_TRIES));
                return status(0x9000);
            case 0x22: // MSE:SET, the key reference under tag 0x84
                for (int i = 0; i + 2 < data.length; i += 2 + data[i + 1]) {
                    if ((data[i] & 0xFF) == 0x84) {
                        keyReference = data[i + 2] & 0xFF;
                    }
                }
                return status(0x9000);
            case 0x2A: // PSO: COMPUTE DIGITAL SIGNATURE, PKCS #1 v1.5 over the data sent
                if (!pinVerified) {
                    return status(0x6982);
                }
                Path key = folder.resolve(Integer.toHexString(keyReference) + ".key");
                if (!Files.exists(key)) {
                    return status(0x6A88);
                }
                Signature rsa = Signature.getInstance("NONEwithRSA");
                rsa.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(key))));
                rsa.update(data);
                return response(rsa.sign());
            default:
                return status(0x6D00);
            }
        }

        private int triesLeft() throws IOException {
            Path tries = folder.resolve("TRIES");
            return Files.exists(tries) ? Integer.parseInt(Files.readString(tries).strip()) : PIN_TRIES;
        }

        /**
         * The digits of a format 2 PIN block: 0x2N, then N digits two a byte.
         */
        private static String digits(byte[] pinBlock) {
            return HexFormat.of().formatHex(pinBlock).substring(2, 2 + (pinBlock[0] & 0x0F));
        }

        private static ResponseAPDU status(int statusWord) {
            return response(new byte[0], statusWord);
        }

        private static ResponseAPDU response(byte[] data) {
            return response(data, 0x9000);
        }

        private static ResponseAPDU response(byte[] data, int statusWord) {
            byte[] response = Arrays.copyOf(data, data.length + 2);
            response[data.length] = (byte) (statusWord >> 8);
            response[data.length + 1] = (byte) statusWord;
            return new ResponseAPDU(response);
        }
    }

    private static class FolderChannel extends CardChannel {

        private final FolderCard card;

        FolderChannel(FolderCard card) {
            this.card = card;
        }

        @Override
        public Card getCard() {
            return card;
        }

        @Override
        public int getChannelNumber() {
            return 0;
        }

        @Override
        public ResponseAPDU transmit(CommandAPDU command) throws CardException {
            try {
                return card.answer(command);
            } catch (IOException | GeneralSecurityException ex) {
                throw new CardException("The card failed on " + command, ex);
            }
        }

        @Override
        public int transmit(ByteBuffer command, ByteBuffer response) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void close() {
            throw new UnsupportedOperationException();
        }
    }
}
