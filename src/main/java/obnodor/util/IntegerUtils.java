package obnodor.util;

public class IntegerUtils {

	/** True exactly when {@link Integer#parseInt(String)} accepts the text; false for null. */
	public static boolean isParsable(String s) {
		if (s == null) {
			return false;
		}
		try {
			// The parsed value is dropped. Text beyond the int range also throws, so it gives
			// false.
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
