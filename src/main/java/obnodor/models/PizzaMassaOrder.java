package obnodor.models;

import java.io.Serializable;

/**
 * Crust (massa / borda) of a pizza; the price is for one pizza.
 */
public class PizzaMassaOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private Double price;
	private String ref;

	/**
	 * Example: price 5.0 for 2 pizzas gives 10.0; a null price returns null.
	 */
	public Double getTotalByPizza(int qtdPizza) {
		// qtdPizza is primitive, so only a null price can throw, from unboxing; the catch then
		// returns that null.
		try {
			return price * qtdPizza;
		} catch (Exception e) {
			return price;
		}
	}

	public String getTitle() {
		return title;
	}

	public Double getPrice() {
		return price;
	}

	public String getRef() {
		return ref;
	}
}
