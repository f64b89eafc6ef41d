package obnodor.deserializers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import obnodor.models.PizzaTamanhoOrder;
import obnodor.models.PizzaTamanhoOrderComplementCategory;

import java.lang.reflect.Type;

/**
 * Builds a PizzaTamanhoOrder, taking the "ComplementCategories" array through the calling context
 * so adapters registered there apply to each PizzaTamanhoOrderComplementCategory.
 */
public class PizzaTamanhoOrderDeserializer implements JsonDeserializer<PizzaTamanhoOrder> {
    @Override
    public PizzaTamanhoOrder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        // When "ComplementCategories" is absent, null is passed to context.deserialize, which
        // gives null, so the order ends up with null categories.
        PizzaTamanhoOrderComplementCategory[] complementCategories = context.deserialize(jsonObject.get("ComplementCategories"), PizzaTamanhoOrderComplementCategory[].class);

        // A separate Gson has none of the context's adapters, so it never calls back into this
        // deserializer. The other fields are parsed with Gson's default handling.
        Gson gson = new Gson();
        // A plain Gson fills the other fields; the categories set on the next step take the place
        // of whatever this produced.
        PizzaTamanhoOrder pizzaTamanhoOrder = gson.fromJson(jsonObject.toString(), PizzaTamanhoOrder.class);

        // Atribuição do array de categorias de complementos
        pizzaTamanhoOrder.setPizzaTamanhoOrderComplementCategories(complementCategories);

        return pizzaTamanhoOrder;
    }
}
