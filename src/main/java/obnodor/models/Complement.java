/*
 * Holds one priced complement read from JSON, with a back-link to its ComplementCategory that the
 * category sets when it is attached to an option or a product. hasTotalQuantity and
 * getTotalQuantity walk from this complement through the category, an optional option and the
 * product up to the product's promotion, and multiply the quantities found on the way. getProduct
 * follows the same path. The back-link must be set before calling either of these or getProduct,
 * since they read the category without a null check.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class Complement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Integer id;
    private final String title;
    @SerializedName("price_un")
    private final Double priceUn;
    private final Integer quantity;
    private final Double subtotal;
    private final String ref;
    /**
     * Null until ComplementCategory binds its complements; until then hasTotalQuantity,
     * getTotalQuantity and getProduct throw NullPointerException.
     */
    private ComplementCategory complementCategory = null;

    public Complement(final Integer id, final String title, final Double priceUn, final Integer quantity,
                      final Double subtotal, final String ref) {
        this.id = id;
        this.title = title;
        this.priceUn = priceUn;
        this.quantity = quantity;
        this.subtotal = subtotal;
        this.ref = ref;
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

    public Integer getQuantity() {
        return quantity;
    }

    public Double getSubtotal() {
        return subtotal;
    }

    public String getRef() {
        return ref;
    }

    public void setComplementCategory(final ComplementCategory complementCategory) {
        this.complementCategory = Objects.requireNonNull(complementCategory);
    }

    public boolean hasQuantity() {
        return quantity != null;
    }

    /**
     * True only when every quantity on the chain is present: the promotion, the product, the
     * option (when the category is bound to one) and this complement. Note that the option
     * quantity is required here even for a geral category.
     */
    public boolean hasTotalQuantity() {
        if (complementCategory.isBoundToOption()) {
            if (complementCategory.getOption().getProduct().getPromotion().hasQuantity() &&
                    complementCategory.getOption().getProduct().hasQuantity() &&
                    complementCategory.getOption().hasQuantity() && hasQuantity()) {
                return true;
            }
        } else {
            if (complementCategory.getProduct().getPromotion().hasQuantity() &&
                    complementCategory.getProduct().hasQuantity() && hasQuantity()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bound to an option, the result is promotion quantity (or 1) × product quantity × option
     * quantity (1 for a geral category) × this quantity. For example, promotion 2, product 1,
     * option 3 and complement 2 give 12, or 6 with includePromotionQuantity false. Without an
     * option the option factor is dropped, and null comes back when hasTotalQuantity is false.
     */
    public Integer getTotalQuantity(final boolean includePromotionQuantity) {
        if (!hasTotalQuantity()) {
            return null;
        } else {
            if (complementCategory.isBoundToOption()) {
                return (includePromotionQuantity ? complementCategory.getOption().getProduct().getPromotion().
                        getQuantity() : 1) * complementCategory.getOption().getProduct().getQuantity() *
                        (complementCategory.isGeral() ? 1 : complementCategory.getOption().getQuantity()) * quantity;
            } else {
                return (includePromotionQuantity ? complementCategory.getProduct().getPromotion().getQuantity() : 1)
                        * complementCategory.getProduct().getQuantity() * quantity;
            }
        }
    }

    /**
     * Takes the product from the option when the category is bound to one, and otherwise from the
     * category directly.
     */
    public Product getProduct() {
        return complementCategory.isBoundToOption() ? complementCategory.getOption().getProduct() :
                complementCategory.getProduct();
    }
}
