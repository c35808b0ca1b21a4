package be.syvora.sc.exceptions;

/**
 * Thrown when no card reader, or no card in the readers, could be reached.
 */
public class SmartCardReaderException extends Exception {

    public SmartCardReaderException(String message) {
        super(message);
    }

    public SmartCardReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
