package unnamed;

/**
 * The page-service client's hidden strings. Their literals are blank in this tree; a string is
 * handed back as it is given.
 */
public class StringDecoder {

	public static String xorDecode(String text, int key) {
		return text;
	}
}
