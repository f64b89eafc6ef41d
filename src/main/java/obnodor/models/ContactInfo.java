package obnodor.models;

import java.io.Serializable;

/**
 * Contact data of the store as filled by Gson; only the state (UF) is read.
 */
public class ContactInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Only Gson sets it; null when the JSON has no state.
	 */
	private String state;

	public String getState() {
		return state;
	}
}
