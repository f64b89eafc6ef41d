/*
 * Mutable Gson-bound category that groups OrderAdditional entries read from "Additionals", with a
 * title and a text_input flag.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderAdditionalCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * Boxed Boolean, so it is null when the JSON omits the key, and unboxing it then throws
     * NullPointerException.
     */
    @SerializedName("text_input")
    private Boolean textInput;
    @SerializedName("Additionals")
    private OrderAdditional[] orderAdditionals;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getTextInput() {
        return textInput;
    }

    public void setTextInput(Boolean textInput) {
        this.textInput = textInput;
    }

    public OrderAdditional[] getOrderAdditionals() {
        // Returns the array itself, not a copy, and it is null when "Additionals" was absent.
        return orderAdditionals;
    }

    public void setOrderAdditionals(OrderAdditional[] orderAdditionals) {
        this.orderAdditionals = orderAdditionals;
    }
}
