/*
 * Converts DataConnectivity.Capabilities to a JSON object holding the two link bandwidths and a
 * "capabilityList" array of capability int values, and back. Reading wraps the object in
 * CapabilitiesData, which fills each property once, at construction. It uses the
 * Capabilities.Default bandwidths when a key is missing and an empty list when "capabilityList" is
 * absent. The list is written and read through one lazily built Gson and a List<Int> type token,
 * both held in the companion and shared by all instances.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.ConnectivityCapability
import com.zalrobex.weplansdk.DataConnectivity
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class DataConnectivityCapabilitiesSerializer : ItemSerializer<DataConnectivity.Capabilities> {

    companion object GsonHolder {
        /**
         * The anonymous TypeToken keeps the generic List<Int> type at runtime, which a plain class
         * token would lose through erasure.
         */
        private val listType: Type = object : TypeToken<List<Int>>() {}.type

        private val gson: Gson by lazy {
            GsonBuilder().c().create()
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): DataConnectivity.Capabilities? {
        return json?.let {
            // Any element that is not a JsonObject makes the cast throw instead of returning null.
            CapabilitiesData(it as JsonObject)
        }
    }

    override fun serialize(
        src: DataConnectivity.Capabilities?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {
        return src?.let {
            JsonObject().apply {
                addProperty("linkDownstreamBandwidth", it.linkDownstreamBandwidth)
                addProperty("linkUpstreamBandwidth", it.linkUpstreamBandwidth)
                // Each capability is stored as its int value, which the reader maps back with
                // ConnectivityCapability.fromInt.
                add("capabilityList", gson.toJsonTree(it.capabilities.map { capability -> capability.value }, listType))
            }
        }
    }

    private class CapabilitiesData(
        jsonObject: JsonObject
    ) : DataConnectivity.Capabilities {

        override val linkDownstreamBandwidth: Int =
            jsonObject.get("linkDownstreamBandwidth")?.asInt
                ?: DataConnectivity.Capabilities.Default.linkDownstreamBandwidth

        override val linkUpstreamBandwidth: Int =
            jsonObject.get("linkUpstreamBandwidth")?.asInt
                ?: DataConnectivity.Capabilities.Default.linkUpstreamBandwidth

        override val capabilities: List<ConnectivityCapability>

        init {
            // Only the presence of the key is checked, so a present but empty array yields an
            // empty list through the parsing branch.
            val elementList = jsonObject.has("capabilityList")

            capabilities = if (elementList) {
                @Suppress("UNCHECKED_CAST")
                val listOfInt = gson.fromJson<Any>(jsonObject.getAsJsonArray("capabilityList"), listType) as List<Int>
                listOfInt.map { ConnectivityCapability.fromInt(it) }
            } else {
                // A missing list gives an empty list, not a default set of capabilities.
                listOf()
            }
        }
    }
}
