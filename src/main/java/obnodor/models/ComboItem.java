/*
 * One item of a combo, with Gson mapping the keys item_name and price_name to its fields, and a
 * title built from both.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import obnodor.util.Util;

import java.io.Serializable;

public class ComboItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Double price;
    @SerializedName("item_name")
    private String itemName;
    @SerializedName("price_name")
    private String priceName;

    /**
     * The item name, followed by the price name in parentheses when one is set: "Burger" and
     * "Large" give "Burger (Large)". A null item name gives "" even when a price name is set.
     */
    public String getComboItemTitle() {
        try {
            var title = "";
            if (itemName != null) {
                title = itemName;
                if (priceName != null) {
                    title += " (" + priceName + ")";
                }
            }
            return title;
        } catch (Exception ex) {
            Util.logger(ComboItem.class.getName(), ex);
            return itemName;
        }
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getPriceName() {
        return priceName;
    }

    public void setPriceName(String priceName) {
        this.priceName = priceName;
    }

}
