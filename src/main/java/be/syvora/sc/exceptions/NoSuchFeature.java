package be.syvora.sc.exceptions;

/**
 * Thrown when the card lacks a file or a function that was asked of it.
 */
public class NoSuchFeature extends Exception {

    public NoSuchFeature(String message) {
        super(message);
    }
}
