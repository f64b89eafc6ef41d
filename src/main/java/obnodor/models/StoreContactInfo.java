/*
 * Holds a store's address and registration number, read by Gson from snake_case JSON keys, and
 * formats the address as one display line. Only the registration number has a getter; the other
 * fields are reached only through toCompleteAddressString.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class StoreContactInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("street")
	private String street;
	
	@SerializedName("number")
	private String number;
	
	@SerializedName("city")
	private String city;
	
	@SerializedName("neighborhood")
	private String neighborhood;
	
	@SerializedName("cep")
	private String cep;
	
	@SerializedName("state")
	private String state;	
	
	@SerializedName("address_complement")
	private String addressComplement;
	
	@SerializedName("cnpj")
	private String cnpj;
	
    /**
     * With street "Rua A", number "10", city "X", state "SP" and the rest null, this gives "Rua A,
     * 10 - X, SP". Street, number, city and state are trimmed, and a null becomes empty so their
     * separators still appear. Complement, neighborhood and postal code are skipped when null or
     * empty, and are appended untrimmed otherwise.
     */
    public String toCompleteAddressString() {
    	StringBuilder sb = new StringBuilder(fromNullToEmptyString(this.street) + ", "
    			+ fromNullToEmptyString(this.number));
    	
    	if (!isNullOrEmpty(addressComplement)) {
    		sb.append(" - ").append(addressComplement);
    	}
    	
    	if (!isNullOrEmpty(neighborhood)) {
    		sb.append(" - ").append(neighborhood);
    	}
    	
    	sb.append(" - ").append(fromNullToEmptyString(city))
    		.append(", ").append(fromNullToEmptyString(state));
    	
    	if (!isNullOrEmpty(cep)) {
    		sb.append(" - ").append(cep);
    	}
    	
    	return sb.toString();
    }
    
    private String fromNullToEmptyString(String str) {
    	if (str == null) {
    		return "";
    	}
    	return str.trim();
    }
    
    private boolean isNullOrEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public String getCnpj() {
		return cnpj;
	}
	
}
