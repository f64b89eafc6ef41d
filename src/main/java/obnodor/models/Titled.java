/*
 * Declares a getter and setter pair for types that carry a title string.
 */
package obnodor.models;

public interface Titled {

	String getTitle();

	void setTitle(String string);

}
