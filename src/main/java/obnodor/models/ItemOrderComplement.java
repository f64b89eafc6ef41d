package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Complement of an order item; total is the amount for one item (price_un times quantity).
 */
public class ItemOrderComplement implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private Integer quantity;
	@SerializedName("price_un")
	private Double priceUn;
	/**
	 * Read only through getTotalByItem; it already includes the complement quantity, so only the
	 * item count multiplies it.
	 */
	private Double total;
	private String ref;

	/**
	 * Example: total 2.5 for 3 items gives 7.5; a null total or item quantity returns the total.
	 */
	public Double getTotalByItem(Integer itemQuantity) {
		// Unboxing a null total or itemQuantity throws NullPointerException, which the catch turns
		// into the bare total.
		try {
			return total * itemQuantity;
		} catch (Exception e) {
			return total;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Double getPriceUn() {
		return priceUn;
	}

	public void setPriceUn(Double priceUn) {
		this.priceUn = priceUn;
	}

	public void setTotal(Double total) {
		this.total = total;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}
}
