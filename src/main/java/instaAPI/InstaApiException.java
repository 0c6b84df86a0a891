/*
 * A checked exception that holds only a message; InstagramApi's request methods throw it before
 * they queue anything.
 */
package instaAPI;

/**
 * Thrown by an InstagramApi request call itself, before any callback, when it can't be sent
 * (no signed-in session).
 */
public class InstaApiException extends Exception {

    public InstaApiException(String message) {
        super(message);
    }
}
