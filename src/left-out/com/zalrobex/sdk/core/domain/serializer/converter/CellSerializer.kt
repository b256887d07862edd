/*
 * Converts a Cell to a JSON object keyed by "type" and back, using that type to choose the
 * concrete identity and signal classes Gson binds to. serialize writes the type, then the info
 * fields only when the info is non-empty, then identity and signal unless the type is UNKNOWN, and
 * finally an optional secondary signal with its own type. deserialize reads the same keys,
 * replaces absent info with defaults, builds the cell through Cell.create and attaches the
 * secondary signal afterwards. CellDataSerializer reuses this class for the cell part of its
 * output.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CellConnectionStatus
import com.zalrobex.weplansdk.CellIdentity
import com.zalrobex.weplansdk.CellInfo
import com.zalrobex.weplansdk.CellSignalStrength
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.CellType.CDMA
import com.zalrobex.weplansdk.CellType.GSM
import com.zalrobex.weplansdk.CellType.LTE
import com.zalrobex.weplansdk.CellType.NR
import com.zalrobex.weplansdk.CellType.UNKNOWN
import com.zalrobex.weplansdk.CellType.WCDMA
import com.zalrobex.weplansdk.GsonFactory
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import java.lang.reflect.Type

class CellSerializer : ItemSerializer<Cell<CellIdentity, CellSignalStrength>> {

    companion object GsonHolder {
        /**
         * Registers the identity and signal classes of the five known cell types, so each concrete
         * class read or written below is among them.
         */
        private val gson: Gson by lazy {
            GsonFactory.createGson(
                listOf(
                    NR, LTE, WCDMA, GSM, CDMA
                ).flatMap {
                    listOf(it.classes.identity, it.classes.signal)
                }
            )
        }
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Cell<CellIdentity, CellSignalStrength>? {
        if (json == null) {
            return null
        }

        // A non-object element makes this cast throw, and a missing "type" key also throws,
        // because "type" is read without a null check.
        val jsonObject = json as JsonObject

        val type = CellType.fromInt(jsonObject.get("type").asInt)

        // UNKNOWN cells take their identity from Cell.Unknown. Any other type requires an
        // "identity" object, which is bound to that type's identity class, so a type of LTE parses
        // into LTE's class.
        val identity = when (type) {
            UNKNOWN -> Cell.Unknown.identity()
            else -> gson.fromJson(
                jsonObject.get("identity").asJsonObject,
                type.classes.identity
            ) as CellIdentity
        }

        // The signal is optional for known types and is always null for UNKNOWN.
        val signalStrength = when (type) {
            UNKNOWN -> null
            else -> jsonObject.get("signalStrength")?.asJsonObject?.let {
                gson.fromJson(
                    it,
                    type.classes.signal
                ) as CellSignalStrength
            }
        }

        // A missing timestamp becomes WeplanDate(0L), which mirrors serialize dropping timestamps
        // of 0 or less. A missing connectionStatus becomes Unknown, and a missing "registered"
        // stays null.
        val info = CellInfoData(
            jsonObject.get("timestamp")?.asLong?.let { WeplanDate(it) } ?: WeplanDate(0L),
            jsonObject.get("connectionStatus")?.asInt?.let {
                CellConnectionStatus.fromInt(it)
            } ?: CellConnectionStatus.Unknown,
            jsonObject.get("registered")?.asBoolean
        )

        // Cell.create takes no secondary signal, so that signal is attached to the created cell in
        // the next step.
        val cell = Cell.create(identity, signalStrength, info)

        // The secondary signal is attached only when "secondaryType" maps to a type other than
        // UNKNOWN and "secondarySignalStrength" is an object; its class comes from that secondary
        // type.
        jsonObject.get("secondaryType")?.asInt?.run {
            CellType.fromInt(this)
        }?.takeIf {
            it != UNKNOWN
        }?.let { nrLteSecondaryType ->
            jsonObject.get("secondarySignalStrength")
                ?.asJsonObject
                ?.let {
                    cell.setSecondarySignal(gson.fromJson(it, nrLteSecondaryType.classes.signal))
                }
        }

        return cell
    }

    override fun serialize(
        src: Cell<CellIdentity, CellSignalStrength>?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement? {

        if (src == null) {
            return null
        }

        val jsonObject = JsonObject().apply {
            addProperty("type", src.type.value)

            // Info
            src.info.let {
                // For an empty info none of the three keys is written, so reading falls back to 0,
                // Unknown and null.
                if (it.isEmpty().not()) {
                    // A date of 0 or less is left out, because the reader turns a missing
                    // timestamp back into 0 anyway.
                    if (it.date.millis > 0) {
                        addProperty("timestamp", it.date.millis)
                    }
                    addProperty("connectionStatus", it.connectionStatus.value)
                    addProperty("registered", it.isRegistered)
                }
            }

            // UNKNOWN cells carry only the type and info, matching the reader, which never looks
            // at identity or signal for them.
            if (src.type != UNKNOWN) {
                src.identity.let { identity ->
                    add(
                        "identity",
                        gson.toJsonTree(identity, identity.clazz)
                    )
                }
                src.signal?.let { signalStrength ->
                    add(
                        "signalStrength",
                        gson.toJsonTree(signalStrength, signalStrength.clazz)
                    )
                }
            }
        }

        // Copied to a local so the null check below allows a smart cast.
        val secondarySignal = src.secondarySignal
        // This condition mirrors the reader, which ignores UNKNOWN secondary types.
        if (secondarySignal != null && secondarySignal.type != UNKNOWN) {
            jsonObject.addProperty(
                "secondaryType",
                secondarySignal.type.value
            )

            jsonObject.add(
                "secondarySignalStrength",
                gson.toJsonTree(secondarySignal, secondarySignal.clazz)
            )
        }

        return jsonObject
    }

    /**
     * Plain holder that deserialize uses to pass the parsed info values into Cell.create.
     */
    private class CellInfoData(
        override val date: WeplanDate,
        override val connectionStatus: CellConnectionStatus,
        override val isRegistered: Boolean?
    ) : CellInfo

}
