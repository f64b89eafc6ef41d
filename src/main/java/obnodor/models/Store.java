/*
 * Holds a store's contact details, read from the JSON "Contact" field.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Store implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@SerializedName("Contact")
	public StoreContactInfo contact;
}
