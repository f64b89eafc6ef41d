/*
 * Voucher read by Gson, with an optional gift text, a discount and a code, plus display forms of
 * the code.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Voucher implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@SerializedName("voucher_brinde")
	private String brinde;
	
	@SerializedName("voucher_discount")
	private Double discount;
	
	@SerializedName("voucher_code")
	private String code;

	/**
	 * Any non-null gift text, even an empty one, gives true; only null gives false.
	 */
	public Boolean isBrinde() {
		return brinde != null ? true : false;
	}

	public String getBrinde() {
		return brinde;
	}

	public void setBrinde(String brinde) {
		this.brinde = brinde;
	}

	public Double getDiscount() {
		return discount;
	}

	public void setDiscount(Double discount) {
		this.discount = discount;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public String getReceiptVisibleCode() {
		return getNeemoConnectVisibleCode();
	}
	
	/**
	 * An empty code is shown as "automático", and a null code is returned unchanged as null.
	 */
	public String getNeemoConnectVisibleCode() {
		return "".equals(code) ? "automático" : code;
	}
	
}
