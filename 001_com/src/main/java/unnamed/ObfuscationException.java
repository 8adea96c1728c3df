package unnamed;

/**
 * A failure while reading the client's hidden state.
 */
public class ObfuscationException extends RuntimeException {
}
