/*
 * Builds a PizzaSaborOrderComplementCategory in two passes: the "Complements" array is
 * deserialized through the context, so adapters the calling Gson holds for
 * PizzaSaborOrderComplement apply, and a plain Gson fills the other fields before the
 * context-built array replaces its complements.
 */
package obnodor.deserializers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import obnodor.models.PizzaSaborOrderComplement;
import obnodor.models.PizzaSaborOrderComplementCategory;

import java.lang.reflect.Type;

public class PizzaSaborOrderComplementCategoryDeserializer implements JsonDeserializer<PizzaSaborOrderComplementCategory> {
    @Override
    public PizzaSaborOrderComplementCategory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        PizzaSaborOrderComplement[] complements = context.deserialize(jsonObject.get("Complements"), PizzaSaborOrderComplement[].class);

        // No adapter is registered on this parser, which keeps it from re-entering this
        // deserializer for the same type.
        Gson gson = new Gson();
        PizzaSaborOrderComplementCategory complementCategory = gson.fromJson(jsonObject.toString(), PizzaSaborOrderComplementCategory.class);

        // Atribuição do array de complementos
        complementCategory.setPizzaSaborOrderComplements(complements);

        return complementCategory;
    }
}
