package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Plain item of an order; price is the unit price without complements, totalUn the unit total
 * with them.
 */
public class ItemOrder implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String name;
	private String ref;
	@SerializedName("variacao_ref")
	private String variacaoRef;
	private Integer quantity;
	private Double price;
	@SerializedName("total_un")
	private Double totalUn;
	private String notes;
	private String category;
	@SerializedName("ComplementCategories")
	private ItemOrderComplementCategory[] complementCategories = new ItemOrderComplementCategory[0];

	/**
	 * Unit total (or, without it, the price) times the quantity; without a quantity, as for the
	 * fidelity-program item, the unit value alone.
	 */
	public Double getSubtotal() {
		// Example: totalUn 12.5 and quantity 2 give 25.0; totalUn null, price 10.0 and quantity 3
		// give 30.0.
		Double unit = totalUn != null ? totalUn : price;
		// The null checks keep unboxing from throwing; with both unit values null the result is
		// null.
		return unit != null && quantity != null ? unit * quantity : unit;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public String getRef() {
		return ref;
	}

	public String getVariacaoRef() {
		return variacaoRef;
	}

	public void setVariacaoRef(String variacaoRef) {
		this.variacaoRef = variacaoRef;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getCategory() {
		return category;
	}

	public ItemOrderComplementCategory[] getComplementCategories() {
		return complementCategories;
	}
}
