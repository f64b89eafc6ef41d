/*
 * Builds an OrderAdditionalCategory in two passes: the "Additionals" array is read through the
 * context, so any adapter the calling Gson registered for OrderAdditional applies, and a plain
 * Gson parses the rest of the object before the context-built array is stored over its
 * additionals.
 */
package obnodor.deserializers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import obnodor.models.OrderAdditional;
import obnodor.models.OrderAdditionalCategory;

import java.lang.reflect.Type;

public class OrderAdditionalCategoryDeserializer implements JsonDeserializer<OrderAdditionalCategory> {

    public OrderAdditionalCategory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        OrderAdditional[] orderAdditional = context.deserialize(jsonObject.get("Additionals"), OrderAdditional[].class);

        // A Gson without this adapter registered keeps the second parse from recursing into this
        // method.
        Gson gson = new Gson();
        OrderAdditionalCategory orderAdditionalCategory = gson.fromJson(jsonObject.toString(), OrderAdditionalCategory.class);

        // Atribuição do array additional
        orderAdditionalCategory.setOrderAdditionals(orderAdditional);

        return orderAdditionalCategory;
    }
}
