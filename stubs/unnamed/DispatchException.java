package unnamed;

/**
 * Stand-in for the screen-lock client's failure (the sign-in service is not rebuilt).
 */
public class DispatchException extends Exception {

	public DispatchException(String message) {
		super(message);
	}
}
