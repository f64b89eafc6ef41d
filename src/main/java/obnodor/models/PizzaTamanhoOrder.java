/*
 * Holds the size chosen for a pizza, with its title, how many flavors it splits into and its
 * complement categories. getQuantityFractionMultiplier turns the flavor count into the share each
 * flavor represents.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PizzaTamanhoOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String title;
	@SerializedName("qtd_sabor")
	private Integer qtdSabor;
	@SerializedName("ComplementCategories")
	private PizzaTamanhoOrderComplementCategory[] pizzaTamanhoOrderComplementCategories;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public Integer getQtdSabor() {
		return qtdSabor;
	}
	
	public void setQtdSabor(Integer qtdSabor) {
		this.qtdSabor = qtdSabor;
	}
		
	public PizzaTamanhoOrderComplementCategory[] getPizzaTamanhoOrderComplementCategories() {
		return pizzaTamanhoOrderComplementCategories;
	}
	
	public void setPizzaTamanhoOrderComplementCategories(PizzaTamanhoOrderComplementCategory[] pizzaTamanhoOrderComplementCategories) {
		this.pizzaTamanhoOrderComplementCategories = pizzaTamanhoOrderComplementCategories;
	}
	
	/**
	 * Null or 0 gives 1. Counts 2 and 4 give exact halves and quarters, and 3 gives 0.3333,
	 * truncated to four places. Any other count gives 1/n, so 5 gives 0.2 and -2 gives -0.5.
	 */
	public double getQuantityFractionMultiplier() {
		if (qtdSabor == null || qtdSabor == 0) {
			return 1;
		}		
		
		switch (qtdSabor) {
			case 2 :
				return 0.5;
			case 3 :
				return 0.3333;
			case 4 :
				return 0.25;
			default : 
				return 1D / qtdSabor;
		}
	}
}
