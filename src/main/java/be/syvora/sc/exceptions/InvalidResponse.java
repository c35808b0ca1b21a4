package be.syvora.sc.exceptions;

/**
 * Thrown when the card answered a command with a status word other than 9000.
 */
public class InvalidResponse extends Exception {

    public InvalidResponse(String message) {
        super(message);
    }
}
