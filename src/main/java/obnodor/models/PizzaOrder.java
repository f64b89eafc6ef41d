/*
 * Holds one pizza line of an order, read from JSON through Gson's SerializedName names, with its
 * size, dough and flavor entries kept as arrays. getSubtotal and getPizzaTitle work out display
 * values and fall back to simpler values when fields are missing.
 * adjustStructureForCheffSolutionsIntegration reshapes the order in place. It appends the first
 * size entry's complement categories, and then the first dough entry, to the first flavor entry's
 * complement categories, and afterwards clears both sources. It expects at least one size entry,
 * which hasAtLeastOneTamanho checks.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import obnodor.util.Util;

import java.io.Serializable;

public class PizzaOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Integer quantity;
	@SerializedName("total_un")
	private Double totalUn;
	private String notes;
	@SerializedName("PizzaTamanho")
	private PizzaTamanhoOrder[] pizzaTamanhoOrders;
	@SerializedName("PizzaMasa")
	private PizzaMassaOrder[] pizzaMassas;
	@SerializedName("PizzaSabor")
	private PizzaSaborOrder[] pizzaSaborOrders;
	private String category;
	
	/**
	 * Multiplies the unit total by the quantity, so 20.5 and 2 give 41.0. If either value is null,
	 * unboxing throws, the error is logged and totalUn is returned, which may itself be null.
	 */
	public Double getSubtotal() {
		try {
			return totalUn * quantity;
		} catch (Exception e) {
			Util.logger(getClass().getName(), e);
		}
		
		return totalUn;
	}
	
	public Integer getQuantity() {
		return quantity;
	}
	
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	
	public Double getTotalUn() {
		return totalUn;
	}
	
	public void setTotalUn(Double totalUn) {
		this.totalUn = totalUn;
	}
	
	public String getNotes() {
		return notes;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public PizzaTamanhoOrder[] getPizzaTamanhoOrders() {
		return pizzaTamanhoOrders;
	}
	
	public void setPizzaTamanhoOrders(PizzaTamanhoOrder[] pizzaTamanhoOrders) {
		this.pizzaTamanhoOrders = pizzaTamanhoOrders;
	}
	
	public PizzaMassaOrder[] getPizzaMassas() {
		return pizzaMassas;
	}
	
	public void setPizzaMassas(PizzaMassaOrder[] pizzaMassas) {
		this.pizzaMassas = pizzaMassas;
	}
	
	public PizzaSaborOrder[] getPizzaSaborOrders() {
		return pizzaSaborOrders;
	}
	
	public void setPizzaSaborOrders(PizzaSaborOrder[] pizzaSaborOrders) {
		this.pizzaSaborOrders = pizzaSaborOrders;
	}
	
	/**
	 * Built from the first size entry only. Title "Grande" with 2 flavors gives "Pizza Grande 2
	 * SABORES", and 1 flavor gives "Pizza Grande 1 SABOR". A missing array or a null flavor count
	 * is logged and yields plain "Pizza".
	 */
	public String getPizzaTitle() {
		try {
			String sabor = getPizzaTamanhoOrders()[0].getTitle();
			Integer qtdSabor = getPizzaTamanhoOrders()[0].getQtdSabor();
			
			if (qtdSabor > 1) 
				return "Pizza " + sabor + " " + qtdSabor + " SABORES";
			return "Pizza " + sabor + " " + qtdSabor + " SABOR";
		} catch (Exception e) {
			Util.logger(getClass().getName(), e);
		}
		
		return "Pizza";
	}
	
	public String getCategory() {
		return category;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * The call order fixes the final category order: the flavor's own categories come first, then
	 * the size's categories, and the dough goes last.
	 */
	public void adjustStructureForCheffSolutionsIntegration() {
		moveTamanhoComplementsToSabor();
		moveMassaBordaToSaborComplements();
	}

	private void moveTamanhoComplementsToSabor() {
		addToSaborComplementCategories(pizzaTamanhoOrders[0].getPizzaTamanhoOrderComplementCategories());
		// The size's categories are nulled after copying so they are not carried in two places.
		pizzaTamanhoOrders[0].setPizzaTamanhoOrderComplementCategories(null);
	}

	private void moveMassaBordaToSaborComplements() {
		// Dough is appended only when an entry exists, but pizzaMassas is cleared either way.
		if (pizzaMassas != null && pizzaMassas.length > 0) {
			addToSaborComplementCategories(pizzaMassas[0]);
		}
		pizzaMassas = null;
	}

	/**
	 * Builds an array one slot longer than the existing categories and puts the converted dough in
	 * the final slot. With 2 existing categories the dough lands at index 2.
	 */
	private void addToSaborComplementCategories(PizzaMassaOrder massaBorda) {
		initSabores();
		PizzaSaborOrderComplementCategory[] saborCcs = pizzaSaborOrders[0].getPizzaSaborOrderComplementCategories();
		PizzaSaborOrderComplementCategory[] temp = new PizzaSaborOrderComplementCategory[saborCcs.length + 1];
		
		for (int i = 0; i < saborCcs.length; i++) {
			temp[i] = saborCcs[i];
		}

		int lastPosition = temp.length - 1;
		temp[lastPosition] = convertToSaborComplementCategory(massaBorda);
		pizzaSaborOrders[0].setPizzaSaborOrderComplementCategories(temp);
	}

	/**
	 * The dough becomes a category named after its own title, holding a single complement.
	 */
	private PizzaSaborOrderComplementCategory convertToSaborComplementCategory(PizzaMassaOrder massaBorda) {
		return new PizzaSaborOrderComplementCategory(
				massaBorda.getTitle(),
				new PizzaSaborOrderComplement[] {
						convertToSaborComplement(massaBorda)	
				}
		);
	}

	/**
	 * Quantity is fixed at 1, so the dough price serves as both the unit price and the total.
	 */
	private PizzaSaborOrderComplement convertToSaborComplement(PizzaMassaOrder massaBorda) {
		return new PizzaSaborOrderComplement(
				massaBorda.getTitle(), 
				Integer.valueOf(1), 
				massaBorda.getPrice(), 
				massaBorda.getPrice(), 
				massaBorda.getRef()
		);
	}

	/**
	 * Concatenates the existing categories with the converted size categories. The offset i -
	 * saborCcs.length maps back to the source. With 2 existing and 3 inserted, temp has 5 slots
	 * and temp[2..4] come from source[0..2].
	 */
	private void addToSaborComplementCategories(PizzaTamanhoOrderComplementCategory[] tamanhoCcsToInsert) {
		initSabores();
		PizzaSaborOrderComplementCategory[] saborCcs = pizzaSaborOrders[0].getPizzaSaborOrderComplementCategories();
		PizzaSaborOrderComplementCategory[] temp = new PizzaSaborOrderComplementCategory[saborCcs.length + tamanhoCcsToInsert.length];
		
		for (int i = 0; i < saborCcs.length; i++) {
			temp[i] = saborCcs[i];
		}

		for (int i = saborCcs.length; i < temp.length; i++) {
			temp[i] = convertToSaborComplementCategory(tamanhoCcsToInsert[i - saborCcs.length]);
		}
		
		pizzaSaborOrders[0].setPizzaSaborOrderComplementCategories(temp);
	}

	/**
	 * Guarantees that pizzaSaborOrders[0] exists before the add methods index into it.
	 */
	private void initSabores() {
		if (pizzaSaborOrders == null || pizzaSaborOrders.length == 0) {
			pizzaSaborOrders = new PizzaSaborOrder[] { new PizzaSaborOrder() };
		}
	}

	private PizzaSaborOrderComplementCategory convertToSaborComplementCategory(PizzaTamanhoOrderComplementCategory tamanhoCc) {
		return new PizzaSaborOrderComplementCategory(
				tamanhoCc.getTitle(),
				convertToSaborComplements(tamanhoCc.getPizzaTamanhoOrderComplements())
		);
	}

	/**
	 * Converts one to one and keeps the source order.
	 */
	private PizzaSaborOrderComplement[] convertToSaborComplements(PizzaTamanhoOrderComplement[] tamanhoCs) {
		PizzaSaborOrderComplement[] temp = new PizzaSaborOrderComplement[tamanhoCs.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = convertToSaborComplement(tamanhoCs[i]);
		}
		return temp;
	}

	/**
	 * Copies title, quantity, unit price, total and ref across unchanged.
	 */
	private PizzaSaborOrderComplement convertToSaborComplement(PizzaTamanhoOrderComplement tamanhoComplement) {
		return new PizzaSaborOrderComplement(
				tamanhoComplement.getTitle(), tamanhoComplement.getQuantity(),
				tamanhoComplement.getPriceUn(), tamanhoComplement.getTotal(),
				tamanhoComplement.getRef()
		);
	}

	public boolean hasAtLeastOneTamanho() {
		if (pizzaTamanhoOrders != null && pizzaTamanhoOrders.length > 0) {
			return true;
		}
		return false;
	}
}
