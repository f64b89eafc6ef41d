/*
 * Mutable Gson-bound additional item with title, quantity, unit price, free text and ref, all
 * settable after creation. getSubtotal is the only derived value.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderAdditional implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private Integer quantity;
    @SerializedName("price_un")
    private Double priceUn;
    @SerializedName("text_input")
    private String textInput;
    private String ref;

    /**
     * Multiplies the price by the quantity, so 3.5 × 2 gives 7.0. A null quantity makes unboxing
     * throw, and the catch returns the bare price, 3.5. A null price returns null.
     */
    public Double getSubtotal() {
        try {
            return getPriceUn() * getQuantity();
        } catch (Exception e) {
            return getPriceUn();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Double getPriceUn() {
        return priceUn;
    }

    public void setPriceUn(Double priceUn) {
        this.priceUn = priceUn;
    }

    public String getTextInput() {
        return textInput;
    }

    public void setTextInput(String textInput) {
        this.textInput = textInput;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }
}
