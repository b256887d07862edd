/*
 * Converts EventualKpi objects to and from Gson JSON trees. serialize starts from the JSON object
 * built by a shared DatableKpiSerializer and adds the event fields on top. Most optional sections
 * are gated by a constructor flag and skipped when empty or unknown; cells also pass through
 * CellFilter using the current remoteSettings and are counted per network type. deserialize wraps
 * the JSON object in DeserializedKpi, which reads each field once, with a default for any missing
 * key. Both directions share one lazily built Gson from GsonFactory, set up with the classes of
 * the nested sections.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.CellSdk
import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.controller.data.media.MediaState
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CallStatus
import com.zalrobex.weplansdk.CallType
import com.zalrobex.weplansdk.CellEnvironment
import com.zalrobex.weplansdk.CellFilter
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.DataActivityState
import com.zalrobex.weplansdk.DataConnectivityState
import com.zalrobex.weplansdk.DeviceSnapshot
import com.zalrobex.weplansdk.EventualKpi
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.KpiTrigger
import com.zalrobex.weplansdk.MobilityState
import com.zalrobex.weplansdk.ProcessStatusInfo
import com.zalrobex.weplansdk.RemoteSettings
import com.zalrobex.weplansdk.ScreenState
import com.zalrobex.weplansdk.SdkContext
import com.zalrobex.weplansdk.ServiceState
import com.zalrobex.weplansdk.SimConnectionStatus
import com.zalrobex.weplansdk.WifiData
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Key names and enable flags belong to each instance, and the var ones can change after
 * construction, so output depends on their values when serialize runs. DeserializedKpi reads fixed
 * names equal to these defaults, so JSON written with other keys is not read back by deserialize.
 */
class EventualDatableKpiSerializer(
    private val locationKey: String = "location",
    private val cellKey: String = "cellData",
    private val cellFallbackKey: String = "cellFallback",
    private val neighbouringCellsKey: String = "neighbouringCellDataList",
    private val neighbourInfoKey: String = "neighbourInfo",
    private val wifiKey: String = "wifiData",
    private val connectionKey: String = "connectionType",
    private val screenKey: String = "screenStatus",
    private val callStatusKey: String = "callStatus",
    private val callTypeKey: String = "callType",
    private val dataConnectivityKey: String = "dataConnectivity",
    private val deviceKey: String = "device",
    private val serviceStateKey: String = "serviceState",
    private val processStatusKey: String = "processInfo",
    private val eventTriggerKey: String = "eventTrigger",
    private val isDataSubscriptionKey: String = "isDataSubscription",
    private val dataActivityKey: String = "dataActivity",
    private val mediaStateKey: String = "inferredClass",
    private val encryptedForegroundAppPackageKey: String = "classId",
    var mobilityKey: String = "mobility",
    var cellEnabled: Boolean = true,
    var locationEnabled: Boolean = true,
    var screenEnabled: Boolean = true,
    var serviceStateEnabled: Boolean = true,
    var wifiDataEnabled: Boolean = true,
    var dataConnectivityEnabled: Boolean = true,
    var processStatusEnabled: Boolean = true,
    val deviceEnabled: Boolean = true,
    var mobilityEnabled: Boolean = true,
    val dataActivityEnabled: Boolean = true,
    val mediaStateEnabled: Boolean = true,
    val encryptedAppEnabled: Boolean = true,
    var remoteSettings: RemoteSettings = RemoteSettings.Default
) : ItemSerializer<EventualKpi> {

    // Everything here is shared by all serializer instances, including defaultSerializer and gson;
    // gson is built on first use.
    companion object GsonHolder {
        private const val wifiEnabledKey = "wifiEnabled"
        private const val callIdKey = "callId"
        private val defaultSerializer = DatableKpiSerializer()

        /**
         * The element type of a List is erased at runtime, so this reified type is used both to
         * write and to read the neighbour cell array.
         */
        private val cellListType = object : TypeToken<List<CellSdk>>() {}.type
        private val gson: Gson by lazy {
            GsonFactory.create(
                listOf(
                    LocationReadable::class.java,
                    Cell::class.java,
                    WifiData::class.java,
                    DataConnectivityState::class.java,
                    DeviceSnapshot::class.java,
                    ServiceState::class.java,
                    ProcessStatusInfo::class.java,
                    MediaState::class.java
                )
            )
        }
    }

    // Every stored field is decoded in the constructor, in declaration order, which lets
    // isWifiEnabled read wifiData above it. An absent key gives the default, but a present value
    // of the wrong JSON kind makes the Gson accessor throw out of the constructor.
    private class DeserializedKpi(json: JsonObject) : EventualKpi {
        /**
         * A missing timestamp or timezone falls back to a fixed default instead of failing.
         */
        override val date: WeplanDate =
            WeplanDate(
                json["timestamp"]?.asLong ?: 0L,
                json["timezone"]?.asString ?: ""
            )

        /**
         * The trigger is looked up by name, and the default trigger is used when the key is absent
         * or no trigger matches.
         */
        override val trigger: KpiTrigger = json["eventTrigger"]?.asString?.let {
            KpiTrigger.fromName(it)
        } ?: EventualKpi.Default.trigger

        override val location: LocationReadable? = json["location"]?.asJsonObject?.let {
            gson.fromJson(it, LocationReadable::class.java)
        }

        /**
         * Decoded with the concrete Cell class, the same type serialize passes when writing it.
         */
        private val cell: CellSdk? = json["cellData"]?.asJsonObject?.let {
            gson.fromJson(it, Cell::class.java) as CellSdk
        }

        /**
         * A new wrapper is built on every access. Without cellData this is null, so cellFallback
         * and neighbourCells cannot be reached even when they were decoded.
         */
        override val cellEnvironment: CellEnvironment?
            get() = cell?.let {
                DeserializedCellEnvironment(it, this)
            }

        /**
         * This status is not stored in the JSON by this class, so it always reads back as Unknown.
         */
        override val simConnectionStatus: SimConnectionStatus
            get() = SimConnectionStatus.Unknown

        private val cellFallback: CellSdk? = json["cellFallback"]?.asJsonObject?.let {
            gson.fromJson(it, Cell::class.java) as CellSdk
        }

        /**
         * A missing array gives an empty list, not null.
         */
        private val neighbourCells: List<CellSdk> = json["neighbouringCellDataList"]?.asJsonArray?.let {
            gson.fromJson<List<CellSdk>>(it, cellListType)
        } ?: emptyList()

        override val wifiData: WifiData? = json["wifiData"]?.asJsonObject?.let {
            gson.fromJson(it, WifiData::class.java)
        }

        // Without an explicit flag, wifi counts as enabled when wifi data is present
        override val isWifiEnabled = json[wifiEnabledKey]?.asBoolean ?: (wifiData != null)

        /**
         * The integer is mapped with fromValue; a missing key or a code with no matching context
         * both give UNKNOWN.
         */
        override val connection: SdkContext = json["connectionType"]?.asInt?.let {
            val value: SdkContext = SdkContext.fromValue(it) ?: SdkContext.UNKNOWN
            value
        } ?: SdkContext.UNKNOWN

        override val dataConnectivity: DataConnectivityState =  json["dataConnectivity"]?.asJsonObject?.let {
            gson.fromJson(it, DataConnectivityState::class.java)
        } ?: DataConnectivityState.Unknown

        override val deviceSnapshot: DeviceSnapshot = json["device"]?.asJsonObject?.let {
            gson.fromJson(it, DeviceSnapshot::class.java)
        } ?: DeviceSnapshot.Empty

        override val serviceState: ServiceState = json["serviceState"]?.asJsonObject?.let {
            gson.fromJson(it, ServiceState::class.java)
        } ?: ServiceState.Empty

        override val screenState = json["screenStatus"]?.asInt?.let {
            val value: ScreenState = ScreenState.fromValue(it) ?: ScreenState.UNKNOWN
            value
        } ?: ScreenState.UNKNOWN

        override val mobility: MobilityState = json["mobility"]?.asInt?.let {
            val value = MobilityState.fromValue(it) ?: MobilityState.UNKNOWN
            value
        } ?: MobilityState.UNKNOWN

        override val callStatus = json["callStatus"]?.asInt?.let {
            val value = CallStatus.fromValue(it) ?: CallStatus.Unknown
            value
        } ?: CallStatus.Unknown

        /**
         * Unlike the other enums here, the fallback for call type is None rather than an unknown
         * value.
         */
        override val callType = json["callType"]?.asInt?.let {
            val value = CallType.fromValue(it) ?: CallType.None
            value
        } ?: CallType.None

        override val callId = json[callIdKey]?.asString

        override val processStatusInfo = json["processInfo"]?.asJsonObject?.let {
            gson.fromJson(it, ProcessStatusInfo::class.java)
        } ?: ProcessStatusInfo.Empty

        /**
         * An absent flag reads as false.
         */
        override val isDataSubscription: Boolean = json["isDataSubscription"]?.asBoolean ?: false

        override val dataActivity: DataActivityState = json["dataActivity"]?.asInt?.let {
            DataActivityState.fromValue(it) ?: DataActivityState.UNKNOWN
        } ?: DataActivityState.UNKNOWN

        /**
         * serialize writes this section whenever mediaStateEnabled is set, so Empty comes back
         * only when that flag was off or the key was absent.
         */
        override val mediaState: MediaState = json["inferredClass"]?.asJsonObject?.let {
            gson.fromJson(it, MediaState::class.java)
        } ?: MediaState.Empty

        override val encryptedForegroundApp: String? = json["classId"]?.asString

        /**
         * Fallback and neighbour cells are read from the owning kpi on each access. serialize
         * merges secondary and neighbour cells into one array, so after a round trip all of them
         * appear in secondaryCellList and neighbourCellList is always empty.
         */
        private class DeserializedCellEnvironment(
            private val cell: CellSdk,
            private val kpi: DeserializedKpi
        ) : CellEnvironment {

            override val primaryCell: CellSdk
                get() = cell

            override val primaryFallbackCell: CellSdk?
                get() = kpi.cellFallback

            override val secondaryCellList: List<CellSdk>
                get() = kpi.neighbourCells

            override val neighbourCellList: List<CellSdk>
                get() = emptyList()
        }
    }

    // The returned names become the keys inside neighbourInfo. The when is an expression without
    // else, so a new CellType value will not compile until it gets a branch here.
    private fun networkTypeName(cellType: CellType): String {
        return when (cellType) {
            CellType.UNKNOWN -> "UNKNOWN"
            CellType.CDMA -> "CDMA"
            CellType.GSM -> "GSM"
            CellType.WCDMA -> "WCDMA"
            CellType.LTE -> "LTE"
            CellType.NR -> "NR"
        }
    }

    // A null element gives null. A non-object element makes the cast throw ClassCastException;
    // typeOfT and context are not used.
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): EventualKpi? {
        return json?.let {
            DeserializedKpi(json as JsonObject)
        }
    }

    // Changes this instance and returns it, so every later serialize call on it, by any holder,
    // filters cells with the new settings.
    fun withPolicy(policy: RemoteSettings): EventualDatableKpiSerializer {
        this.remoteSettings = policy
        return this
    }

    override fun serialize(
        src: EventualKpi?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement? {
        // A null source gives null, not a JSON null.
        src ?: return null
        // The cast assumes the base serializer returns an object. Later add calls replace any base
        // entry that has the same key.
        val json = defaultSerializer.serialize(src, typeOfSrc, context) as JsonObject
        // Written as the trigger's value, while DeserializedKpi looks the trigger up by name.
        json.addProperty(eventTriggerKey, src.trigger.getValue())
        val cellEnvironment = src.cellEnvironment

        // Without a cell environment, none of the cell, fallback, neighbour or neighbourInfo keys
        // are written.
        if (cellEnvironment != null) {
            // Primary cell data
            if (cellEnabled) {
                // Only the primary cell depends on cellEnabled; the fallback cell and the filtered
                // neighbour list are written even when it is off.
                json.add(
                    cellKey,
                    gson.toJsonTree(cellEnvironment.primaryCell, Cell::class.java)
                )
            }
            // Fallback cell data
            cellEnvironment.primaryFallbackCell?.let {
                json.add(
                    cellFallbackKey,
                    gson.toJsonTree(it, Cell::class.java)
                )
            }
            // Secondary and neighbour cells, filtered by the remote settings
            val filteredCellList = ArrayList<CellSdk>()
                .apply {
                    // Secondary cells come before neighbour cells, and the merged list is filtered
                    // with the settings held in remoteSettings at call time.
                    addAll(cellEnvironment.secondaryCellList)
                    addAll(cellEnvironment.neighbourCellList)
                }.let {
                    CellFilter.filter(it, remoteSettings.getCellFilterSettings())
                }

            // If filtering leaves nothing, neither the neighbour array nor neighbourInfo is
            // written.
            if (filteredCellList.isNotEmpty()) {
                json.add(
                    neighbouringCellsKey,
                    gson.toJsonTree(filteredCellList, cellListType)
                )

                // Count registered, secondary and neighbour cells per network type
                val jsonNeighbourInfo = JsonObject()
                // Types are collected in CellType.values() order, so neighbourInfo keys follow
                // enum order and types with no cells are left out.
                val neighbourCellTypes = ArrayList<CellType>().apply {
                    CellType.values().forEach { cellType ->
                        if (filteredCellList.any { it.getType() == cellType }) {
                            this.add(cellType)
                        }
                    }
                }
                neighbourCellTypes.forEach { cellType ->
                    val neighbourListByType = filteredCellList.filter { it.getType() == cellType }
                    val networkTypeName = networkTypeName(cellType)

                    val jsonByCellType = JsonObject()
                    // Counts only cells whose check returns true. For example, three LTE cells
                    // with one secondary and two neighbours plus one NR neighbour give LTE with
                    // secondary 1 and neighbour 2, and NR with secondary 0 and neighbour 1. The
                    // registered counts depend on each identity.
                    jsonByCellType.addProperty("registered", neighbourListByType.count { it.getIdentity().isRegistered() == true })
                    jsonByCellType.addProperty("secondary", neighbourListByType.count { it.getIdentity().getConnectionStatus().isSecondary() == true })
                    jsonByCellType.addProperty("neighbour", neighbourListByType.count { it.getIdentity().getConnectionStatus().isNeighbour() == true })
                    jsonNeighbourInfo.add(networkTypeName, jsonByCellType)
                }
                json.add(neighbourInfoKey, jsonNeighbourInfo)
            }
        }

        if (locationEnabled) {
            // Location data
            src.location?.let {
                json.add(locationKey, gson.toJsonTree(it, LocationReadable::class.java))
            }
        }

        // Always written, even when wifiDataEnabled is false or there is no wifi data, so the
        // reader never has to infer it.
        json.addProperty(wifiEnabledKey, src.isWifiEnabled)
        if (wifiDataEnabled) {
            // Wifi data
            src.wifiData?.let { wifiData ->
                json.add(wifiKey, gson.toJsonTree(wifiData, WifiData::class.java))
            }
        }

        // The connection type, call status, call type and data subscription flag have no enable
        // flag and are always present.
        json.addProperty(connectionKey, src.connection.getValue())

        if (screenEnabled) {
            json.addProperty(screenKey, src.screenState.getValue())
        }

        if (mobilityEnabled) {
            json.addProperty(mobilityKey, src.mobility.getValue())
        }

        json.addProperty(callStatusKey, src.callStatus.getValue())
        json.addProperty(callTypeKey, src.callType.getValue())
        // Omitted when null, which the reader turns back into a null callId.
        src.callId?.let { callId ->
            json.addProperty(callIdKey, callId)
        }
        json.addProperty(
            isDataSubscriptionKey,
            src.isDataSubscription
        )
        // An unknown state is not written, and the reader restores DataConnectivityState.Unknown
        // when the key is missing.
        if (dataConnectivityEnabled) {
            // Data connectivity data
            src.dataConnectivity
                .takeUnless { it.isUnknown() }?.let { dataConnectivity ->
                    json.add(dataConnectivityKey, gson.toJsonTree(dataConnectivity, DataConnectivityState::class.java))
                }
        }
        // Empty snapshots, service states and process info are skipped, and the reader puts the
        // matching Empty value back in their place.
        if (deviceEnabled) {
            src.deviceSnapshot
                .takeUnless { it.isEmpty() }?.let {
                    json.add(deviceKey, gson.toJsonTree(it, DeviceSnapshot::class.java))
                }
        }
        if (serviceStateEnabled) {
            src.serviceState
                .takeUnless { it.isEmpty() }?.let { serviceState ->
                    json.add(serviceStateKey, gson.toJsonTree(serviceState, ServiceState::class.java))
                }
        }
        if (processStatusEnabled) {
            src.processStatusInfo
                .takeUnless { it.isEmpty() }?.let {
                    json.add(processStatusKey, gson.toJsonTree(it, ProcessStatusInfo::class.java))
                }
        }
        // Written as the integer value, which the reader decodes with asInt and fromValue.
        if (dataActivityEnabled) {
            src.dataActivity
            .takeUnless { it.isUnknown() }?.let {
                json.addProperty(dataActivityKey, it.getValue())
            }
        }
        if (mediaStateEnabled) {
            // No emptiness check here, so an empty media state is still written when the flag is
            // on.
            json.add(mediaStateKey, gson.toJsonTree(src.mediaState, MediaState::class.java))
        }
        if (encryptedAppEnabled) {
            // Only written when present and enabled; the reader then gets null back.
            src.encryptedForegroundApp?.let { encryptedApp ->
                json.addProperty(encryptedForegroundAppPackageKey, encryptedApp)
            }
        }
        // The same object returned by the base serializer, with the event fields added to it.
        return json
    }
}
