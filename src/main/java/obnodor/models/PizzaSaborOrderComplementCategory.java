/*
 * Holds a named group of complements for a flavor, with the complements read from the JSON
 * "Complements" field. PizzaOrder's two-argument constructor calls build these groups when it
 * converts size complement categories and dough entries into flavor categories.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PizzaSaborOrderComplementCategory implements Titled, Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	@SerializedName("Complements")
	private PizzaSaborOrderComplement[] pizzaSaborOrderComplements;
	
	public PizzaSaborOrderComplementCategory() {
		super();
	}
	
	/**
	 * Stores the given array reference as is.
	 */
	public PizzaSaborOrderComplementCategory(String title, PizzaSaborOrderComplement[] complements) {
		this.title = title;
		this.pizzaSaborOrderComplements = complements;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	
	public PizzaSaborOrderComplement[] getPizzaSaborOrderComplements() {
		return pizzaSaborOrderComplements;
	}
	
	public void setPizzaSaborOrderComplements(PizzaSaborOrderComplement[] pizzaSaborOrderComplements) {
		this.pizzaSaborOrderComplements = pizzaSaborOrderComplements;
	}
}
