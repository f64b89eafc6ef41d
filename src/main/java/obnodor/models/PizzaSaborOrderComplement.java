package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Complement of a pizza flavour; total is the amount for one pizza.
 */
public class PizzaSaborOrderComplement implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private Integer quantity;
	@SerializedName("price_un")
	private Double priceUn;
	private Double total;
	private String ref;

	public PizzaSaborOrderComplement(String title, Integer quantity, Double priceUn, Double total, String ref) {
		this.title = title;
		this.quantity = quantity;
		this.priceUn = priceUn;
		// Stored as given; nothing here derives it from priceUn and quantity, so callers pass the
		// per-pizza amount.
		this.total = total;
		this.ref = ref;
	}

	/**
	 * Example: total 4.0 for 2 pizzas gives 8.0; a null total returns null.
	 */
	public Double getTotalByPizza(int qtdPizza) {
		// A null total throws NullPointerException on unboxing; the catch returns the null.
		try {
			return total * qtdPizza;
		} catch (Exception e) {
			return total;
		}
	}

	public String getTitle() {
		return title;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public Double getPriceUn() {
		return priceUn;
	}

	public Double getTotal() {
		return total;
	}

	public String getRef() {
		return ref;
	}
}
