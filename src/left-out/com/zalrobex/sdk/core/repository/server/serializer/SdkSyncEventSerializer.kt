/*
 * Builds one JSON object for a sync event. The KPI serializer chosen from the metadata writes the
 * event's data as the base object. Five blocks are then added to it, for client, sync, network,
 * host app and device info. Each block comes from a shared Gson whose adapters are keyed by those
 * info types, so passing the event together with an info type selects that adapter. A block key
 * that the data output already holds is replaced by the block.
 */
package com.zalrobex.sdk.core.repository.server.serializer

import com.zalrobex.sdk.core.domain.api.serializer.CustomKpiSerializerProvider
import com.zalrobex.weplansdk.KpiMetadata
import com.zalrobex.weplansdk.SdkAppHostInfo
import com.zalrobex.weplansdk.SdkClientInfo
import com.zalrobex.weplansdk.SdkDeviceInfo
import com.zalrobex.weplansdk.SdkNetworkInfo
import com.zalrobex.weplansdk.SdkSyncData
import com.zalrobex.weplansdk.SdkSyncEvent
import com.zalrobex.weplansdk.SdkSyncInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class SdkSyncEventSerializer<EVENT : SdkSyncEvent, DATA : SdkSyncData>(
    kpiMetadata: KpiMetadata
) : JsonSerializer<EVENT> {

    /**
     * Chosen once per instance from the KPI metadata and cast unchecked to accept Any, so a
     * mismatch with the event's data type only shows when serialize runs.
     */
    private val serializer: JsonSerializer<Any> =
        CustomKpiSerializerProvider.get(kpiMetadata).getSerializer() as JsonSerializer<Any>

    override fun serialize(src: EVENT, type: Type?, context: JsonSerializationContext?): JsonElement {
        return serializeEvent(src, type, context)
    }

    private fun serializeEvent(
        src: EVENT,
        type: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // The data serializer must return a JSON object; any other element fails this cast with a
        // ClassCastException.
        return (serializer
            .serialize(src.data, type, context) as JsonObject)
            .apply {
                add("sdk", gson.toJsonTree(src, SdkClientInfo::class.java))
                add("sync", gson.toJsonTree(src, SdkSyncInfo::class.java))
                add("network", gson.toJsonTree(src, SdkNetworkInfo::class.java))
                add("app", gson.toJsonTree(src, SdkAppHostInfo::class.java))
                add("deviceInfo", gson.toJsonTree(src, SdkDeviceInfo::class.java))
            }
    }

    companion object {
        /**
         * Built once and shared by every instance; each registerTypeAdapter call binds an info
         * type to the serializer that toJsonTree uses when given that type.
         */
        private val gson: Gson = GsonBuilder()
            .registerTypeAdapter(
                SdkClientInfo::class.java,
                SdkSyncClientInfoSerializer()
            )
            .registerTypeAdapter(
                SdkSyncInfo::class.java,
                SdkSyncSyncInfoSerializer()
            )
            .registerTypeAdapter(
                SdkNetworkInfo::class.java,
                SdkSyncNetworkInfoSerializer()
            )
            .registerTypeAdapter(
                SdkAppHostInfo::class.java,
                SdkSyncAppHostInfoSerializer()
            )
            .registerTypeAdapter(
                SdkDeviceInfo::class.java,
                SdkSyncDeviceInfoSerializer()
            )
            .create()
    }
}
