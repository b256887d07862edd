/*
 * Converts a location profile configuration to and from a Gson JSON object that holds one profile
 * key string per app-foreground, coverage or activity state. Serialization calls each profile
 * getter and writes its key under a fixed property name. Deserialization hands the object to a
 * private implementation that resolves every key through LocationProfile.get once, at
 * construction. The twelve property names must match between serialize and the private class, or a
 * round trip would drop or misplace entries. The foreground and coverage entries fall back to the
 * default configuration, but the activity entries must be present.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.weplansdk.LocationConfig
import com.zalrobex.weplansdk.LocationProfile
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

internal class LocationProfileConfigSerializer : JsonDeserializer<LocationConfig.LocationProfileConfig>, JsonSerializer<LocationConfig.LocationProfileConfig> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): LocationConfig.LocationProfileConfig {
        // Everything is parsed in the ActivityProfile constructor, so any parse failure surfaces
        // here; a null or non-object element makes the cast itself throw.
        return ActivityProfile(json as JsonObject)
    }

    override fun serialize(src: LocationConfig.LocationProfileConfig?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonObject().apply {
            // A null source produces an empty JSON object, because the let block is skipped.
            src?.let { profile ->
                addProperty("appForegroundStatus", profile.getAppForegroundProfile().getKey())
                // Each value is the profile's key string, the same form that LocationProfile.get
                // receives when the object is read back.
                addProperty("coverageOff", profile.getCoverageOffProfile().getKey())
                addProperty("coverageLimited", profile.getCoverageLimitedProfile().getKey())
                addProperty("coverageNull", profile.getCoverageNullProfile().getKey())
                addProperty("onFoot", profile.getOnFootProfile().getKey())
                addProperty("walking", profile.getWalkingProfile().getKey())
                addProperty("running", profile.getRunningProfile().getKey())
                addProperty("inVehicle", profile.getInVehicleProfile().getKey())
                addProperty("onBicycle", profile.getOnBicycleProfile().getKey())
                addProperty("still", profile.getStillProfile().getKey())
                addProperty("tilting", profile.getTiltingProfile().getKey())
                addProperty("unknown", profile.getUnknownProfile().getKey())
            }
        }
    }

    /**
     * Every field is resolved eagerly during construction, so the getters below only return stored
     * values and never touch the JSON again.
     */
    private class ActivityProfile(json: JsonObject): LocationConfig.LocationProfileConfig {

        // Foreground and coverage entries are optional and fall back to the default profile
        private val appForegroundStatus: LocationProfile = json.get("appForegroundStatus")?.asString?.let { LocationProfile.get(it) } ?: LocationConfig.LocationProfileConfig.Default.getAppForegroundProfile()
        /**
         * Only a missing key selects the default: json.get returns null, the safe-call chain
         * yields null, and the elvis takes the matching profile from
         * LocationConfig.LocationProfileConfig.Default.
         */
        private val coverageOff: LocationProfile = json.get("coverageOff")?.asString?.let { LocationProfile.get(it) } ?: LocationConfig.LocationProfileConfig.Default.getCoverageOffProfile()
        private val coverageLimited: LocationProfile = json.get("coverageLimited")?.asString?.let { LocationProfile.get(it) } ?: LocationConfig.LocationProfileConfig.Default.getCoverageLimitedProfile()
        private val coverageNull: LocationProfile = json.get("coverageNull")?.asString?.let { LocationProfile.get(it) } ?: LocationConfig.LocationProfileConfig.Default.getCoverageNullProfile()
        /**
         * The activity entries have no fallback: when the key is absent, json.get returns null and
         * the non-safe asString call throws, which aborts the whole deserialize call.
         */
        private val onFoot: LocationProfile = LocationProfile.get(json.get("onFoot").asString)
        private val walking: LocationProfile = LocationProfile.get(json.get("walking").asString)
        private val running: LocationProfile = LocationProfile.get(json.get("running").asString)
        private val inVehicle: LocationProfile = LocationProfile.get(json.get("inVehicle").asString)
        private val onBicycle: LocationProfile = LocationProfile.get(json.get("onBicycle").asString)
        private val still: LocationProfile = LocationProfile.get(json.get("still").asString)
        private val tilting: LocationProfile = LocationProfile.get(json.get("tilting").asString)
        private val unknown: LocationProfile = LocationProfile.get(json.get("unknown").asString)

        /**
         * The getters appear in no particular order; each returns the value fixed at construction,
         * so repeated calls always give the same profile.
         */
        override fun getInVehicleProfile(): LocationProfile {
            return inVehicle
        }

        override fun getUnknownProfile(): LocationProfile {
            return unknown
        }

        override fun getTiltingProfile(): LocationProfile {
            return tilting
        }

        override fun getCoverageOffProfile(): LocationProfile {
            return coverageOff
        }

        override fun getCoverageNullProfile(): LocationProfile {
            return coverageNull
        }

        override fun getAppForegroundProfile(): LocationProfile {
            return appForegroundStatus
        }

        override fun getCoverageLimitedProfile(): LocationProfile {
            return coverageLimited
        }

        override fun getRunningProfile(): LocationProfile {
            return running
        }

        override fun getWalkingProfile(): LocationProfile {
            return walking
        }

        override fun getOnFootProfile(): LocationProfile {
            return onFoot
        }

        override fun getStillProfile(): LocationProfile {
            return still
        }

        override fun getOnBicycleProfile(): LocationProfile {
            return onBicycle
        }
    }
}
