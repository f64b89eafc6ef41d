/*
 * Builds a ComboOrder from a JSON object in two passes: the "ComboItens" array is read through
 * Gson's context, so adapters registered on the calling Gson apply to each item, and every other
 * field is read by a plain Gson; the context result then replaces whatever that plain pass stored
 * for the items.
 */
package obnodor.deserializers;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import obnodor.models.ComboItem;
import obnodor.models.ComboOrder;

import java.lang.reflect.Type;

public class ComboOrderDeserializer implements JsonDeserializer<ComboOrder>{

    public ComboOrder deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        JsonObject jsonObject = json.getAsJsonObject();

        ComboItem[] comboItens = context.deserialize(jsonObject.get("ComboItens"), ComboItem[].class);

        // A fresh Gson has no adapter for ComboOrder, so this parse cannot call back into this
        // deserializer.
        Gson gson = new Gson();
        ComboOrder comboOrder = gson.fromJson(jsonObject.toString(), ComboOrder.class);

        // Atribuição do array comboItens ao objeto ComboOrder
        comboOrder.setComboItens(comboItens);

        return comboOrder;
    }
}
