package obnodor.deserializers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import obnodor.models.PizzaSaborOrder;
import obnodor.models.PizzaSaborOrderComplementCategory;

import java.lang.reflect.Type;

/**
 * Builds a PizzaSaborOrder, taking the "ComplementCategories" array through the calling context so
 * adapters registered there apply to each PizzaSaborOrderComplementCategory.
 */
public class PizzaSaborOrderDeserializer implements JsonDeserializer<PizzaSaborOrder> {
    @Override
    public PizzaSaborOrder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        // When "ComplementCategories" is absent, null is passed to context.deserialize, which
        // gives null, so the order ends up with null categories.
        PizzaSaborOrderComplementCategory[] complementCategories = context.deserialize(jsonObject.get("ComplementCategories"), PizzaSaborOrderComplementCategory[].class);

        // A separate Gson has none of the context's adapters, so it never calls back into this
        // deserializer. Fields it parses get Gson's default handling.
        Gson gson = new Gson();
        // A plain Gson fills the other fields; the categories set on the next step take the place
        // of whatever this produced.
        PizzaSaborOrder pizzaSaborOrder = gson.fromJson(jsonObject.toString(), PizzaSaborOrder.class);

        // Atribuição do array de categorias de complementos
        pizzaSaborOrder.setPizzaSaborOrderComplementCategories(complementCategories);

        return pizzaSaborOrder;
    }
}
