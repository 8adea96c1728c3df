package unnamed;

/**
 * Stand-in for the SSO agent client's failure (the sign-in service is not rebuilt).
 */
public class BatchQueryException extends RuntimeException {

	public BatchQueryException(String message) {
		super(message);
	}
}
