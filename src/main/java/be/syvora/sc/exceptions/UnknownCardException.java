package be.syvora.sc.exceptions;

/**
 * Thrown when the card in the reader is not a Belgian eID card.
 */
public class UnknownCardException extends Exception {

    public UnknownCardException(String message) {
        super(message);
    }
}
