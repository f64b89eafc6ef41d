/*
 * Represents a product inside a promotion, read from JSON with options and complement categories.
 * Every field except promotion is final. setPromotion links the product to its promotion and
 * points each option and complement category back to this product. The type text selects pizza or
 * item. moveComplementCategoriesToFirstOption reshapes the lists in place.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class Product implements Serializable { 
	private static final long serialVersionUID = 1L;
	private static final String PIZZA_TYPE = "pizza";
	private static final String ITEM_TYPE = "item";
	
	private final Integer id;
	private final String type;
	private final String name;
	private final Integer calculation;
	private final Integer quantity;
	private final Double subtotal;
	@SerializedName("Options")
	private final List<Option> options;
	@SerializedName("ComplementCategories")
	private final List<ComplementCategory> complementCategories;
	/**
	 * Stays null unless setPromotion is called.
	 */
	private Promotion promotion = null;
	
	public Product(Integer id, String type, String name, Integer calculation, Integer quantity, Double subtotal, List<Option> options, List<ComplementCategory> complementCategories) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.calculation = calculation;
		this.quantity = quantity;
		this.subtotal = subtotal;
		// The constructor rejects null lists.
		this.options = Objects.requireNonNull(options);
		this.complementCategories = Objects.requireNonNull(complementCategories);
	}
	
	public Integer getId() {
		return id;
	}
	
	public String getType() {
		return type;
	}
	
	public String getName() {
		return name;
	}
	
	public Integer getCalculation() {
		return calculation;
	}
	
	public Integer getQuantity() {
		return quantity;
	}
	
	public Double getSubtotal() {
		return subtotal;
	}
	
	public List<Option> getOptions() {
		return options;
	}
	
	private boolean hasAtLeastOneOption() {
		if (options != null && options.size() > 0) {
			return true;
		}
		return false;
	}
	
	public List<ComplementCategory> getComplementCategories() {
		return complementCategories;
	}
	
	/**
	 * Besides storing the promotion, this calls setGeral on every complement category and makes
	 * each option and category reference this product.
	 */
	public void setPromotion(Promotion promotion) {
		this.promotion = Objects.requireNonNull(promotion);
		for (Option option : options) {
			option.setProduct(this);
		}
		for (ComplementCategory complementCategory : complementCategories) {
			complementCategory.setGeral();
			complementCategory.setProduct(this);
		}
	}
	
	/**
	 * 
	 * @return objeto promoção associado a este produto
	 * Caso não seja uma promoção, o campo promotion será null
	 */
	public Promotion getPromotion() {
		return promotion;
	}
	
	public boolean hasAtLeastOneComplementCategory() {
		if (complementCategories != null && complementCategories.size() > 0) {
			return true;
		}
		return false;
	}
	
	public boolean isPizza() {
		return PIZZA_TYPE.equals(this.type);
	}

	public boolean isItem() {
		return ITEM_TYPE.equals(this.type);
	}

	/**
	 * Sums each option's quantity, so quantities 1 and 3 give 4. A null option quantity throws on
	 * unboxing.
	 */
	public int getOptionCountConsideringQuantity() {
		int optionCount = 0;
		if (options != null) {
			for (Option option : options) {
				optionCount += option.getQuantity();
			}	
		}
		return optionCount;
	}
		
	/**
	 * Compares by equals against the final option. An empty list throws IndexOutOfBoundsException.
	 */
	public boolean isLastOption(Option option) {
		Objects.requireNonNull(option);
		return options.get(options.size() - 1).equals(option);
	}
	
	public boolean hasQuantity() {
		if (quantity != null) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing unless the product has both options and categories. Each category is re-pointed
	 * to the first option and appended to that option's list. That list must be non-null and
	 * accept additions. The product's own list is cleared only after the loop, because clearing it
	 * during iteration would break the loop.
	 */
	public void moveComplementCategoriesToFirstOption() {
		if (!hasAtLeastOneOption() || !hasAtLeastOneComplementCategory()) {
			return;
		}

		for (ComplementCategory complementCategory : complementCategories) {
			complementCategory.setOption(options.get(0));
			options.get(0).getComplementCategories().add(complementCategory);
		}

		complementCategories.clear();
	}
}
