/*
 * Builds an ItemOrderComplementCategory in two passes: the "Complements" array is deserialized
 * through the context, so adapters registered on the calling Gson handle each ItemOrderComplement,
 * while the remaining fields come from a plain Gson parse of the same object, whose complements
 * are then overwritten.
 */
package obnodor.deserializers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import obnodor.models.ItemOrderComplement;
import obnodor.models.ItemOrderComplementCategory;

import java.lang.reflect.Type;

public class ItemOrderComplementCategoryDeserializer implements JsonDeserializer<ItemOrderComplementCategory> {

    public ItemOrderComplementCategory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        // Throws IllegalStateException if the element is not a JSON object.
        JsonObject jsonObject = json.getAsJsonObject();

        ItemOrderComplement[] complements = context.deserialize(jsonObject.get("Complements"), ItemOrderComplement[].class);

        // Unconfigured parser, so reading ItemOrderComplementCategory here does not re-enter this
        // deserializer.
        Gson gson = new Gson();
        ItemOrderComplementCategory complementCategory = gson.fromJson(jsonObject.toString(), ItemOrderComplementCategory.class);

        // Atribuição do array complementos
        complementCategory.setComplements(complements);

        return complementCategory;
    }
}
