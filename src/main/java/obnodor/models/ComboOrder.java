/*
 * One combo inside an order: quantity, unit total, title, items, ref and category, filled by Gson
 * from keys such as total_un, combo_title and ComboItens, with the subtotal computed when asked
 * for.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import obnodor.util.Util;

import java.io.Serializable;

public class ComboOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer quantity;
    @SerializedName("total_un")
    private Double totalUn;
    @SerializedName("combo_title")
    private String comboTitle;
    /**
     * This JSON key is capitalized, unlike the others, and Gson leaves the array null when the key
     * is absent.
     */
    @SerializedName("ComboItens")
    private ComboItem[] comboItens;
    private String ref;
    private String category;

    /**
     * Unit total times quantity, so 12.5 and 3 give 37.5. When either value is null the unboxing
     * throws, the error is logged and totalUn is returned as it is: a null quantity yields the
     * unit total, and a null totalUn yields null.
     */
    public Double getSubtotal() {
        try {
            return totalUn * quantity;
        } catch (Exception ex) {
            Util.logger(getClass().getName(), ex);
            return totalUn;
        }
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

    public String getComboTitle() {
        return comboTitle;
    }

    public void setComboTitle(String comboTitle) {
        this.comboTitle = comboTitle;
    }

    public ComboItem[] getComboItens() {
        return comboItens;
    }

    public void setComboItens(ComboItem[] comboItens) {
        this.comboItens = comboItens;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

}
