/*
 * Builds a PizzaOrder in two passes: the "PizzaMassa" array is read through the calling Gson's
 * context, then a second Gson parses the whole object with custom handling for nested
 * PizzaSaborOrder and PizzaTamanhoOrder values, and finally the context-built massa array replaces
 * what that second parse stored.
 */
package obnodor.deserializers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import obnodor.models.PizzaMassaOrder;
import obnodor.models.PizzaOrder;
import obnodor.models.PizzaSaborOrder;
import obnodor.models.PizzaTamanhoOrder;

import java.lang.reflect.Type;

public class PizzaOrderDeserializer implements JsonDeserializer<PizzaOrder> {
    @Override
    public PizzaOrder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        PizzaMassaOrder[] pizzaMassas = context.deserialize(jsonObject.get("PizzaMassa"), PizzaMassaOrder[].class);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Registering only the nested types means sabor and tamanho values still go through their
        // own deserializers, while PizzaOrder stays unregistered so this parse does not call back
        // into this class.
        gsonBuilder.registerTypeAdapter(PizzaSaborOrder.class, new PizzaSaborOrderDeserializer());
        gsonBuilder.registerTypeAdapter(PizzaTamanhoOrder.class, new PizzaTamanhoOrderDeserializer());
		Gson gson = gsonBuilder.create();
        PizzaOrder pizzaOrder = gson.fromJson(jsonObject.toString(), PizzaOrder.class);

        // Atribuição do array pizzaMassas ao objeto PizzaOrder
        pizzaOrder.setPizzaMassas(pizzaMassas);

        return pizzaOrder;
    }
}
