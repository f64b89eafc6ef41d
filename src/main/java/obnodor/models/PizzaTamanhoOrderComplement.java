package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Complement of a pizza size; total is the amount for one pizza.
 */
public class PizzaTamanhoOrderComplement implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private Integer quantity;
	/**
	 * Gson reads this field from the JSON key price_un.
	 */
	@SerializedName("price_un")
	private Double priceUn;
	private Double total;
	private String ref;

	/**
	 * Example: total 4.0 for 2 pizzas gives 8.0; a null total returns null.
	 */
	public Double getTotalByPizza(int qtdPizza) {
		try {
			// A null total fails on unboxing with a NullPointerException, and the catch hands back
			// total, which is null.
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
