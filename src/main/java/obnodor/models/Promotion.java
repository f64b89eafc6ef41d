package obnodor.models;

import com.google.gson.annotations.SerializedName;

import obnodor.util.Util;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class Promotion implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int TYPE_SOMA_TOTAL = 1;
	public static final int TYPE_MAIOR_VALOR = 2;
	public static final int TYPE_NOVO_PRECO = 3;
	
	private final Integer id;
	private final String name;
	private final Integer quantity;
	private final String notes;
	private final Integer type;
	private final Double value;
	private final Bonus bonus;
	private final Double total;
	private final String ref;
	@SerializedName("Products")
	private final List<Product> products;
	
	public Promotion(Integer id, String name, Integer quantity, String notes, Integer type, Double value, Bonus bonus, Double total, String ref, List<Product> products) {
		this.id = id;
		this.name = name;
		this.quantity = quantity;
		this.notes = notes;
		this.type = type;
		this.value = value;
		this.bonus = bonus;
		this.total = total;
		this.ref = ref;
		this.products = Objects.requireNonNull(products);
	}
	
	public Integer getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public Integer getQuantity() {
		return quantity;
	}
	
	public String getNotes() {
		return notes;
	}
	
	public Integer getType() {
		return type;
	}
	
	public Double getValue() {
		return value;
	}
	
	public Bonus getBonus() {
		return bonus;
	}
	
	public Double getTotal() {
		return total;
	}
	
	public String getRef() {
		return ref;
	}
	
	public boolean isFixedPrice() {
		if (type != null && type == TYPE_NOVO_PRECO) {
			return true;
		}
		return false;
	}
	
	public List<Product> getProducts() {
		return products;
	}
	
	public boolean hasAtLeastOneProduct() {
		if (products != null && products.size() > 0) {
			return true;
		}
		return false;
	}
	
	private int getOptionCountConsideringQuantity() {
		int optionCount = 0;
		if (products != null) {
			for (Product product : products) {
				optionCount += product.getOptionCountConsideringQuantity();
			}	
		}
		return optionCount;
	}
	
	/**
	 * @return o número de opções da promoção, não considerando as varias quantidades.
	 * Aqui, itens são considerados na promoção, e não as unidades de cada item.
	 * Exemplos: Se uma promoção de preco fixo possui 2 itens, um com 1 obs e outro com 2 obs, o valor retornado será 3
	 */
	public int getOptionCount() {
		int optionCount = 0;
		if (products != null) {
			for (Product product : products) {
				optionCount += product.getOptions().size();
			}	
		}
		return optionCount;
	}
	
	/**
	 * Splits the fixed total evenly across options. The last option takes the remainder so the
	 * rounded shares add up to the total. Example: total 10 and 3 options gives 3.33, 3.33, and 10
	 * - 6.66 = 3.34. A null total throws on unboxing.
	 */
	public double getFixedPriceOptionSubtotal(boolean isLastOption) {
		if (!isFixedPrice()) {
			throwPrecoFixoException();
		}
		
		int optionCount = getOptionCount(); 
		
		if (isLastOption && optionCount > 1) {
			return Util.roundDecimal(this.total - Util.roundDecimal(this.total / optionCount) * (optionCount - 1));
		}

		// With zero options the whole total is returned.
		return Util.roundDecimal((optionCount > 0 ? this.total / optionCount : this.total));
	}
	
	public boolean isLastProduct(Product product) {
		Objects.requireNonNull(product);
		// Throws on an empty product list; the check uses equals.
		return products.get(products.size() - 1).equals(product);
	}
	
	private void throwPrecoFixoException() throws IllegalStateException {
		throw new IllegalStateException("Este método só deve ser chamado quando a promoção for de preço fixo.");
	}
	
	/**
	 * Must be called after deserialization so that each product, option and category points back
	 * to this promotion.
	 */
	public void setProductsPromotion() {
		for (Product product : products) {
			product.setPromotion(this);
		}
	}

	public boolean hasQuantity() {
		if (quantity != null) {
			return true;
		}
		return false;
	}

	public void adjustStructureForCheffSolutionsIntegration() {
		if (products == null) {
			return;
		}

		for (Product product : products) {
			product.moveComplementCategoriesToFirstOption();
		}
	}
}
