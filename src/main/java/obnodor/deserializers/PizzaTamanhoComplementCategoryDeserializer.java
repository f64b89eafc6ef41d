/*
 * Builds a PizzaTamanhoOrderComplementCategory in two passes: the "Complements" array goes through
 * the context, so the calling Gson's adapters handle each PizzaTamanhoOrderComplement, and a plain
 * Gson parses the remaining fields before the context-built array is set over its complements.
 */
package obnodor.deserializers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import obnodor.models.PizzaTamanhoOrderComplement;
import obnodor.models.PizzaTamanhoOrderComplementCategory;

import java.lang.reflect.Type;

public class PizzaTamanhoComplementCategoryDeserializer implements JsonDeserializer<PizzaTamanhoOrderComplementCategory> {
    @Override
    public PizzaTamanhoOrderComplementCategory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        PizzaTamanhoOrderComplement[] complements = context.deserialize(jsonObject.get("Complements"), PizzaTamanhoOrderComplement[].class);

        // Because this Gson lacks the category adapter, the full-object parse cannot loop back
        // into this method.
        Gson gson = new Gson();
        PizzaTamanhoOrderComplementCategory complementCategory = gson.fromJson(jsonObject.toString(), PizzaTamanhoOrderComplementCategory.class);

        // Atribuição do array de complementos
        complementCategory.setPizzaTamanhoOrderComplements(complements);

        return complementCategory;
    }
}
