/*
 * Writes a CellData as the JSON of its cell, produced by CellSerializer, and adds "cellId" and
 * "userLocation" only when a location exists. Reading reverses this: the same object is first
 * parsed as a cell, then the optional "userLocation" is parsed with a Gson built for
 * LocationReadable, and both are handed to CellDataFactory.create. Both helpers are lazy companion
 * singletons that every instance shares.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.CellDataFactory
import com.zalrobex.weplansdk.GsonFactory
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class CellDataSerializer: ItemSerializer<CellData> {

    companion object CellDataGsonHolder {
        private val cellSerializer: CellSerializer by lazy { CellSerializer() }
        private val gson: Gson by lazy {
            GsonFactory.createGson(listOf(LocationReadable::class.java))
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): CellData? {
        val jsonObject = json as JsonObject?
        if (jsonObject == null) {
            return null
        }

        // A cell that cannot be read makes the whole result null, but a missing location is
        // allowed and passed on as null.
        val cell = cellSerializer.deserialize(jsonObject, typeOfT, context) ?: return null
        val location = jsonObject.get("userLocation")?.asJsonObject?.run {
            gson.fromJson(this, LocationReadable::class.java)
        }

        return CellDataFactory.create(cell, location)

    }

    override fun serialize(
        src: CellData?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        if (src == null) {
            return null
        }

        // CellSerializer returns a JsonObject for any non-null cell, so this cast holds, and the
        // object is then extended in place.
        val jsonObject = cellSerializer.serialize(src.cell, typeOfSrc, context) as JsonObject
        // Without a location, "cellId" is not written either, and reading that output later gives
        // a null location.
        val location = src.location ?: return jsonObject

        return jsonObject.apply {
            addProperty("cellId", src.cellId)
            add("userLocation", gson.toJsonTree(location, LocationReadable::class.java))
        }
    }

}
