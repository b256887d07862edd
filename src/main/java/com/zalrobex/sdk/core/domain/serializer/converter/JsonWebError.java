/*
 * Turns an error JSON object into a WebError whose code and description are read once in the
 * constructor.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.weplansdk.WebError;
import com.zalrobex.weplansdk.WebErrorCode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class JsonWebError implements WebError {

    final JsonObject json;

    private final WebErrorCode code;
    private final String description;

    JsonWebError(JsonObject json) {
        this.json = json;
        JsonElement codeElement = json.get("code");
        
        WebErrorCode deserializedCode;
        
        if (codeElement == null) {
            deserializedCode = null;
        } else {
            // A present code is read as an int and mapped through fromCode. If fromCode does not
            // recognize the number it yields null, and the next line substitutes the unknown
            // error's code.
            int codeNumber = codeElement.getAsInt();
            deserializedCode = WebErrorCode.Companion.fromCode(codeNumber);
        }
        this.code = deserializedCode == null ? WebError.Unknown.INSTANCE.getCode() : deserializedCode;

        JsonElement descriptionElement = json.get("description");
        this.description = descriptionElement == null ? null : descriptionElement.getAsString();
    }

    @Override
    public WebErrorCode getCode() {
        return this.code;
    }

    @Override
    public String getUrl() {
        // No url key is read, so this returns null whatever the JSON holds. The serializer's
        // top-level error section writes no url either.
        return null;
    }

    @Override
    public String getDescription() {
        return this.description;
    }
}
