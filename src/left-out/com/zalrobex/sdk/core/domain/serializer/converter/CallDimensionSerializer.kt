/*
 * Converts a CallDimension to and from a flat JSON object that holds "date" in epoch millis,
 * "call_status" as its int value and a nested "cell" object. serialize writes all three keys.
 * deserialize wraps the object in a private implementation that reads each property once, at
 * construction, and falls back to the matching CallDimension.Empty value when a key is absent. The
 * nested cell goes through one Gson instance, built lazily by GsonFactory with Cell registered.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CallDimension
import com.zalrobex.weplansdk.CallStatus
import com.zalrobex.weplansdk.CellIdentity
import com.zalrobex.weplansdk.CellSignalStrength
import com.zalrobex.weplansdk.GsonFactory
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class CallDimensionSerializer: ItemSerializer<CallDimension> {

    companion object GsonHolder {
        /**
         * Built on first use and held in the companion, so every serializer instance shares this
         * one Gson for both directions.
         */
        private val gson: Gson by lazy {
            GsonFactory.createGson(listOf(Cell::class.java))
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): CallDimension? {
        // Any element that is not a JsonObject makes the cast throw instead of returning null.
        return json?.let { CallDimensionData(it as JsonObject) }
    }

    override fun serialize(
        src: CallDimension?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("date", it.date.millis)
                addProperty("call_status", it.callStatus.value)
                // Passing Cell::class.java as the declared type makes Gson use the Cell handling
                // registered through GsonFactory.
                add("cell", gson.toJsonTree(it.cell, Cell::class.java))
            }
        }
    }

    private class CallDimensionData(jsonObject: JsonObject): CallDimension {

        /**
         * Only a missing key triggers the fallback; a stored date of 0 is kept as WeplanDate(0).
         */
        override val date: WeplanDate = jsonObject.get("date")?.asLong?.let {
            WeplanDate(it)
        } ?: CallDimension.Empty.date

        override val callStatus: CallStatus = jsonObject.get("call_status")?.asInt?.let {
            CallStatus.fromInt(it)
        } ?: CallDimension.Empty.callStatus

        /**
         * The cast only restores the generic parameters that the raw Cell class token loses.
         */
        override val cell: Cell<CellIdentity, CellSignalStrength> = jsonObject.get("cell")?.asJsonObject?.let {
            @Suppress("UNCHECKED_CAST")
            gson.fromJson(it, Cell::class.java) as Cell<CellIdentity, CellSignalStrength>
        } ?: CallDimension.Empty.cell

    }
}
