// Stands in for the measurement SDK's serializer type (com.zalrobex.sdk.core.domain.serializer.
// ItemSerializer), which is not in this tree: a Gson serializer and deserializer in one.
package com.zalrobex.sdk.core.domain.serializer;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

public interface ItemSerializer<T> extends JsonSerializer<T>, JsonDeserializer<T> {
}
