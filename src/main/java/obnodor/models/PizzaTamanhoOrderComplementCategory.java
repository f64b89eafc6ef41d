/*
 * Holds a named group of complements attached to a size, read from JSON "Complements". PizzaOrder
 * converts each one into a flavor complement category, keeping the title and order.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PizzaTamanhoOrderComplementCategory implements Titled, Serializable {
	private static final long serialVersionUID = 1L;
	
	private String title;
	@SerializedName("Complements")
	private PizzaTamanhoOrderComplement[] pizzaTamanhoOrderComplements;
	
	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	
	public PizzaTamanhoOrderComplement[] getPizzaTamanhoOrderComplements() {
		return pizzaTamanhoOrderComplements;
	}
	
	public void setPizzaTamanhoOrderComplements(PizzaTamanhoOrderComplement[] pizzaTamanhoOrderComplements) {
		this.pizzaTamanhoOrderComplements = pizzaTamanhoOrderComplements;
	}
}
