/*
 * String helpers: a case-insensitive check for whether a text contains any of several fragments,
 * and a null-or-empty check.
 */
package obnodor.util;

public class StringUtils {

    public static boolean contains(String container, String... contained) {
    	return containsIgnoringCase(container, contained);
    }
    
    /**
     * ORs the result for each fragment, so one hit is enough. A null container or an empty
     * fragment list gives false.
     */
    private static boolean containsIgnoringCase(String container, String... contained) {
    	boolean contains = false;
    	
    	if (container != null) {
    		for (String s : contained) {
    			contains |= container.toLowerCase().contains(s.toLowerCase());
    		}
    	}
    	
    	return contains;
    }
    
    public static boolean isNullOrEmpty(String str) {
    	return str == null || str.isEmpty();
    }

}
