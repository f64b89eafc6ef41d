/*
 * Represents one flavor of a pizza: its price, its complement categories and a composite ref. The
 * pricing methods split the price by flavor count or add complement costs. Each method falls back
 * to the plain price on bad input. refSaborTamanho is split on "-" into up to three parts. For
 * "abc-2-x" the getters return "abc", 2 and "x".
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import obnodor.util.Util;

import java.io.Serializable;

public class PizzaSaborOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private Double price;
	@SerializedName("ComplementCategories")
	private PizzaSaborOrderComplementCategory[] pizzaSaborOrderComplementCategories;
	private String ref;
	@SerializedName("ref_sabor_tamanho")
	private String refSaborTamanho;
		
	/**
	 * Gives the fraction label: 3 gives "1/3", while 1, 0 or a negative count gives "1".
	 */
	public String getSaborQuantity(int qtdSabor) {
		try {
			if (qtdSabor <= 1)
				return "1";
			
			return "1/" + String.valueOf(qtdSabor);
		
		} catch (Exception e) {
			Util.logger(PizzaSaborOrder.class.getName(), e);
		}
		
		return "1";
	}
	
	/**
	 * Example: price 30, 2 flavors, 3 pizzas gives 15 * 3 = 45. A zero or negative share, or a
	 * zero flavor count, returns the full price; a null price throws inside and is returned as null.
	 */
	public Double getTotalByPizza(int qtdSabor, int qtdPizza) {
		Double subTotal = null;
		
		try {
			subTotal = this.price / qtdSabor;
			
			if (subTotal > 0 && qtdSabor > 0)
				return subTotal * qtdPizza;
			
			return this.price;
		} catch (Exception e) {
			return this.price;
		}
	}
	
	/**
	 * Starts from price times quantity, then adds every complement's unit price times its
	 * quantity, each rounded by Util.roundDecimal. Price 30 at 0.5 plus one complement of 3 x 2
	 * gives 15 + 6 = 21. A null category array or any null value throws, and the plain price is
	 * returned without the quantity.
	 */
	public Double getTotalWithComplements(Double quantity) {
		try {
			Double total = Util.roundDecimal(this.getPrice() * quantity);
					
			for (PizzaSaborOrderComplementCategory compCategory : this.getPizzaSaborOrderComplementCategories()) {
				for (PizzaSaborOrderComplement complement : compCategory.getPizzaSaborOrderComplements()) {
					total += Util.roundDecimal(complement.getPriceUn() * complement.getQuantity());	
				}
			}
			
			return total;
		} catch (Exception e) {
			// desconsidera complementos
			return this.getPrice();
		}
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public Double getPrice() {
		return price;
	}
	
	public void setPrice(Double price) {
		this.price = price;
	}
	
	public PizzaSaborOrderComplementCategory[] getPizzaSaborOrderComplementCategories() {
		return pizzaSaborOrderComplementCategories;
	}
	
	public void setPizzaSaborOrderComplementCategories(PizzaSaborOrderComplementCategory[] pizzaSaborOrderComplementCategories) {
		this.pizzaSaborOrderComplementCategories = pizzaSaborOrderComplementCategories;
	}
	
	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}	
	
	/**
	 * Returns the text before the first "-", or the whole string when there is none. A null ref
	 * throws inside and null is returned.
	 */
	public String getRefSaborTamanho() {
		try {
			String[] parts = refSaborTamanho.split("-");
			return parts[0];
				
		} catch (Exception e) {}
		
		return refSaborTamanho;
	}
	
	/**
	 * Parses the second part as an int. It returns 999 when that part is absent or not numeric, or
	 * when the ref is null.
	 */
	public int getRefSaborTamanhoPosition() {
		try {
			String[] parts = refSaborTamanho.split("-");
			if (parts.length > 1) {
				return Integer.parseInt(parts[1]);		
			}
		} catch (Exception e) {}		
		
		return 999;
	}
	
	/**
	 * Returns the third part, or an empty string when there are fewer than three parts or the ref
	 * is null.
	 */
	public String getRefSaborTamanhoAdditionalRef() {
		try {
			String[] parts = refSaborTamanho.split("-");
			if (parts.length > 2) {
				return parts[2];
			}
		} catch (Exception e) {}
		
		return "";
	}
	
	public void setRefSaborTamanho(String refSaborTamanho) {
		this.refSaborTamanho = refSaborTamanho;
	}
}
