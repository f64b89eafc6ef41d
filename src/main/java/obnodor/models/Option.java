/*
 * One option chosen for a product, carrying price, quantity, subtotal and its complement
 * categories. setProduct stores the product and binds each category to this option, which in turn
 * links the category's complements. The promotion subtotal, quantity and fraction methods all read
 * the product, so they need setProduct first. Without it they throw NullPointerException.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class Option implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private final Integer id;
	private final String title;
	@SerializedName("price_un")
	private final Double priceUn;
	private final Integer quantity;
	private final Double subtotal;
	private final String ref;
	@SerializedName("ComplementCategories")
	private final List<ComplementCategory> complementCategories;
	/**
	 * Null until setProduct, so every method that reads it depends on that call.
	 */
	private Product product = null;

	public Option(final Integer id, final String title, final Double priceUn, final Integer quantity,
			final Double subtotal, final String ref, final List<ComplementCategory> complementCategories) {
		this.id = id;
		this.title = title;
		this.priceUn = priceUn;
		this.quantity = quantity;
		this.subtotal = subtotal;
		this.ref = ref;
		this.complementCategories = Objects.requireNonNull(complementCategories);
	}

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public Double getPriceUn() {
		return priceUn;
	}

	public boolean hasPriceUn() {
		return priceUn != null;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public boolean hasQuantity() {
		return quantity != null;
	}

	public Double getSubtotal() {
		return subtotal;
	}

	public String getRef() {
		return ref;
	}

	public List<ComplementCategory> getComplementCategories() {
		return complementCategories;
	}

	/**
	 * Adds each category's getSumOfComplements, and an empty list gives 0.0.
	 */
	public double getSumOfComplementCategories() {
		double sum = 0.0;
		if (complementCategories != null) {
			for (ComplementCategory complementCategory : complementCategories) {
				sum += complementCategory.getSumOfComplements();
			}
		}
		return sum;
	}

	public boolean hasSubtotal() {
		return this.subtotal != null;
	}

	public void setProduct(final Product product) {
		// The product is stored before the categories are bound, so complements reading
		// getOption().getProduct() already see it.
		this.product = Objects.requireNonNull(product);
		for (ComplementCategory complementCategory : complementCategories) {
			complementCategory.setOption(this);
		}
	}

	public Product getProduct() {
		return product;
	}

	public double getFixedPriceSubtotal() {
		// Passes true only when the product is the promotion's last product and this option is
		// that product's last option.
		return product.getPromotion().getFixedPriceOptionSubtotal(
				product.getPromotion().isLastProduct(product) && product.isLastOption(this));
	}

	public boolean hasTotalQuantityForSinglePromotion() {
		if (hasQuantity() && product.hasQuantity()) {
			return true;
		}
		return false;
	}

	public Integer getTotalQuantityForSinglePromotion() {
		// Product quantity 2 × option quantity 3 gives 6. The result is null when either quantity
		// is missing.
		return hasTotalQuantityForSinglePromotion() ? product.getQuantity() * quantity : null;
	}

	public String getFractionFromOptionQuantitiesAsString() {
		// The fraction is not reduced: quantity 2 of a count of 4 gives "2/4", and 4 of 2 gives
		// "2". A null quantity throws NullPointerException, and a count of 0 throws
		// ArithmeticException.
		return quantity % product.getOptionCountConsideringQuantity() == 0 ?
				String.valueOf(quantity / product.getOptionCountConsideringQuantity()) :
				quantity + "/" + product.getOptionCountConsideringQuantity();
	}

	public double getSubtotalDividedByTotalQuantityForSinglePromotion() {
		// A subtotal of 12.0 over a total quantity of 6 gives 2.0. A null subtotal or null total
		// quantity throws NullPointerException when unboxed.
		return subtotal / getTotalQuantityForSinglePromotion();
	}
}
