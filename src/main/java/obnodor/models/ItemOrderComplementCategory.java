/*
 * Mutable Gson-bound holder for a title and an array of ItemOrderComplement read from the
 * "Complements" key. It implements Titled through plain title accessors.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemOrderComplementCategory implements Titled, Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    @SerializedName("Complements")
    private ItemOrderComplement[] complements;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public ItemOrderComplement[] getComplements() {
        // Returns the array itself rather than a copy, and it is null when the JSON had no
        // "Complements" key.
        return complements;
    }

    public void setComplements(ItemOrderComplement[] complements) {
        this.complements = complements;
    }
}
