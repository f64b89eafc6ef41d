/*
 * Groups complements under a title and links them back to itself. Setting an option or a product
 * stores it and then points every complement at this category, and complements use isBoundToOption
 * to choose which parent to follow. getSumOfComplements totals unit price times quantity over the
 * list.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ComplementCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Integer id;
    private final String title;
    @SerializedName("Complements")
    private final List<Complement> complements;
    /**
     * When non-null, isBoundToOption is true and complements reach their product through this
     * option, even if product is also set.
     */
    private Option option = null;
    private Product product = null;
    private boolean isGeral = false;

    public ComplementCategory(final Integer id, final String title, final List<Complement> complements) {
        this.id = id;
        this.title = title;
        this.complements = Objects.requireNonNull(complements);
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Complement> getComplements() {
        return complements;
    }

    /**
     * Complements missing a price or a quantity add nothing. For example, 2.5 × 2 plus 1.0 × null
     * gives 5.0, and an empty list gives 0.0.
     */
    public double getSumOfComplements() {
        double sum = 0.0;
        if (complements != null) {
            for (Complement complement : complements) {
                if (complement.getPriceUn() != null && complement.getQuantity() != null) {
                    sum += complement.getPriceUn() * complement.getQuantity();
                }
            }
        }
        return sum;
    }

    public void setOption(final Option option) {
        this.option = Objects.requireNonNull(option);
        bindComplements();
    }

    public void setProduct(final Product product) {
        this.product = Objects.requireNonNull(product);
        bindComplements();
    }

    /**
     * Runs after each setter, so complements are linked only once a parent is set.
     */
    private void bindComplements() {
        for (Complement complement : complements) {
            complement.setComplementCategory(this);
        }
    }

    public boolean isBoundToOption() {
        return option != null;
    }

    public Option getOption() {
        return option;
    }

    public Product getProduct() {
        return product;
    }

    /**
     * One-way flag with no reset. Once set, Complement.getTotalQuantity stops multiplying by the
     * option quantity.
     */
    public void setGeral() {
        isGeral = true;
    }

    public boolean isGeral() {
        return isGeral;
    }
}
