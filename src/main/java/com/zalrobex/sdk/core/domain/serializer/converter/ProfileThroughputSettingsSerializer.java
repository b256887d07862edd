/*
 * Converts ProfileThroughputSettings to and from a JSON object holding one base entry and five
 * per-network profiles: 2G, 3G, 4G, 5G and Wifi. Serializing hands each part, with its declared
 * type, to one shared Gson. Deserializing builds ProfileThroughputSettingsImpl, which hands each
 * nested object back to that same Gson. That Gson comes from ProfileGsonFactory, which gives it
 * the nested BaseThroughputSettingsSerializer and ThroughputSettingsSerializer. It sits in
 * gsonLazy, is reached only through GsonHolder, and is built on first use. At every level a
 * missing key or null value falls back to a companion default, so partial JSON still yields
 * complete settings.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.BaseThroughputSettings;
import com.zalrobex.weplansdk.Connection;
import com.zalrobex.weplansdk.Network;
import com.zalrobex.weplansdk.ProfileThroughputSettings;
import com.zalrobex.weplansdk.ThroughputSettings;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.lang.reflect.Type;

import internal.DefaultConstructorMarker;
import internal.Intrinsics;

public final class ProfileThroughputSettingsSerializer implements ItemSerializer<ProfileThroughputSettings> {

    /**
     * Stateless accessor object; each member here that needs the shared Gson passes it to
     * GsonHolder.accessGson.
     */
    public static final GsonHolder gsonHolder = new GsonHolder(null);

    /**
     * Built on the first getValue by ProfileGsonFactory.instance; Kotlin's lazy with no mode
     * argument is synchronized, so concurrent first callers still share one Gson.
     */
    private static final Lazy gsonLazy = LazyKt.lazy(ProfileGsonFactory.instance);

    public static final Lazy getGsonLazy() {
        return gsonLazy;
    }

    /**
     * A null element gives null rather than a default object. Any other element is cast to
     * JsonObject, so an array or primitive fails with ClassCastException before any field is read.
     */
    @Override
    public ProfileThroughputSettings deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        }
        return new ProfileThroughputSettingsImpl((JsonObject) json);
    }

    /**
     * Writes the same six keys that ProfileThroughputSettingsImpl reads back. For each key it
     * passes the getter's value and the declared interface type, BaseThroughputSettings or
     * ThroughputSettings, to the shared Gson's B. A null source gives null instead of an empty
     * object.
     */
    @Override
    public JsonElement serialize(ProfileThroughputSettings profileThroughputSettings, Type type, JsonSerializationContext context) {
        if (profileThroughputSettings == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        // Read once into a local; every accessGson call below still returns the same lazily built
        // Gson.
        GsonHolder holder = gsonHolder;
        jsonObject.add("base", GsonHolder.accessGson(holder).B(profileThroughputSettings.getBase(), BaseThroughputSettings.class));
        jsonObject.add("profile2G", GsonHolder.accessGson(holder).B(profileThroughputSettings.getProfile2G(), ThroughputSettings.class));
        jsonObject.add("profile3G", GsonHolder.accessGson(holder).B(profileThroughputSettings.getProfile3G(), ThroughputSettings.class));
        jsonObject.add("profile4G", GsonHolder.accessGson(holder).B(profileThroughputSettings.getProfile4G(), ThroughputSettings.class));
        jsonObject.add("profile5G", GsonHolder.accessGson(holder).B(profileThroughputSettings.getProfile5G(), ThroughputSettings.class));
        jsonObject.add("profileWifi", GsonHolder.accessGson(holder).B(profileThroughputSettings.getProfileWifi(), ThroughputSettings.class));
        return jsonObject;
    }

    /**
     * Handles the base entry, which carries only the saveBytesHistogram flag; the null and cast
     * rules match those of the outer deserialize.
     */
    public static final class BaseThroughputSettingsSerializer implements ItemSerializer<BaseThroughputSettings> {
        /**
         * Holds no state; created once through the DefaultConstructorMarker overload, which only
         * forwards to the private constructor.
         */
        public static final Companion companion = new Companion(null);

        @Override
        public BaseThroughputSettings deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            if (json == null) {
                return null;
            }
            return new BaseThroughputSettingsImpl((JsonObject) json);
        }

        /**
         * A non-null source always yields an object with exactly one key, saveBytesHistogram, the
         * key BaseThroughputSettingsImpl reads.
         */
        @Override
        public JsonElement serialize(BaseThroughputSettings baseThroughputSettings, Type type, JsonSerializationContext context) {
            if (baseThroughputSettings == null) {
                return null;
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("saveBytesHistogram", baseThroughputSettings.getSaveBytesHistogram());
            return jsonObject;
        }

        public static final class Companion {
            private Companion() {
            }

            public /* synthetic */ Companion(DefaultConstructorMarker marker) {
                this();
            }
        }

        /**
         * The flag is resolved once at construction into a primitive field, so later changes to
         * the JsonObject are not seen.
         */
        private static final class BaseThroughputSettingsImpl implements BaseThroughputSettings {
            private final boolean saveBytesHistogram;

            public BaseThroughputSettingsImpl(JsonObject json) {
                Intrinsics.f(json, "json");
                JsonElement element = json.D("saveBytesHistogram");
                Boolean value;
                // Only null triggers the default: a missing key, or a null from a(), takes the
                // companion's saveBytesHistogram, while a false from a() is kept as false. For
                // example, {} gives BaseThroughputSettings.Companion.INSTANCE's value.
                if (element == null) {
                    value = null;
                } else {
                    value = element.a();
                }
                this.saveBytesHistogram = value == null
                        ? BaseThroughputSettings.Companion.INSTANCE.getSaveBytesHistogram()
                        : value.booleanValue();
            }

            @Override // com.zalrobex.weplansdk.BaseThroughputSettings
            public boolean getSaveBytesHistogram() {
                return this.saveBytesHistogram;
            }
        }
    }

    /**
     * Handles one per-network profile: two thresholds, two snapshot counts and two minimum session
     * byte sizes. Each is written and read under the same key name.
     */
    public static final class ThroughputSettingsSerializer implements ItemSerializer<ThroughputSettings> {
        /**
         * Holds no state; created once through the marker overload of its constructor.
         */
        public static final Companion companion = new Companion(null);

        @Override
        public ThroughputSettings deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            if (json == null) {
                return null;
            }
            return new ThroughputSettingsImpl((JsonObject) json);
        }

        /**
         * Each primitive getter is boxed so that addProperty's Number overload is used. A non-null
         * source always gets all six keys.
         */
        @Override
        public JsonElement serialize(ThroughputSettings throughputSettings, Type type, JsonSerializationContext context) {
            if (throughputSettings == null) {
                return null;
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("thresholdDownload", Long.valueOf(throughputSettings.getThresholdDownload()));
            jsonObject.addProperty("thresholdUpload", Long.valueOf(throughputSettings.getThresholdUpload()));
            jsonObject.addProperty("maxSnapshots", Integer.valueOf(throughputSettings.getMaxSnapshots()));
            jsonObject.addProperty("emptySnapshotsSessionEndCount", Integer.valueOf(throughputSettings.getEmptySnapshotsSessionEndCount()));
            jsonObject.addProperty("minSessionBytesDownload", Long.valueOf(throughputSettings.getMinSessionBytesDownload()));
            jsonObject.addProperty("minSessionBytesUpload", Long.valueOf(throughputSettings.getMinSessionBytesUpload()));
            return jsonObject;
        }

        public static final class Companion {
            private Companion() {
            }

            public /* synthetic */ Companion(DefaultConstructorMarker marker) {
                this();
            }
        }

        /**
         * All six values are resolved in the constructor and stored as primitives, so the getters
         * are plain reads and never consult the defaults again.
         */
        private static final class ThroughputSettingsImpl implements ThroughputSettings {
            private final int emptySnapshotsSessionEndCount;
            private final long minSessionBytesDownload;
            private final long minSessionBytesUpload;
            private final int maxSnapshots;
            private final long thresholdDownload;
            private final long thresholdUpload;

            public ThroughputSettingsImpl(JsonObject json) {
                long thresholdDownloadValue;
                long thresholdUploadValue;
                int maxSnapshotsValue;
                int emptySnapshotsValue;
                long minDownloadValue;
                long minUploadValue;
                // Reused scratch slots. Each is assigned inside its own condition before it is
                // read, so a stale value from an earlier key is never used when an element is
                // missing.
                Long longValue;
                Integer intValue;
                Intrinsics.f(json, "json");
                // Every key follows the same rule: the value is used only when both the element
                // and its n() or i() result are non-null; otherwise the ThroughputSettings
                // companion default applies. For example, an object holding only maxSnapshots
                // takes that field from i() and the other five from
                // ThroughputSettings.Companion.INSTANCE.
                JsonElement thresholdDownloadElement = json.D("thresholdDownload");
                if (thresholdDownloadElement != null && (longValue = thresholdDownloadElement.n()) != null) {
                    thresholdDownloadValue = longValue.longValue();
                } else {
                    thresholdDownloadValue = ThroughputSettings.Companion.INSTANCE.getThresholdDownload();
                }
                this.thresholdDownload = thresholdDownloadValue;
                JsonElement thresholdUploadElement = json.D("thresholdUpload");
                if (thresholdUploadElement != null && (longValue = thresholdUploadElement.n()) != null) {
                    thresholdUploadValue = longValue.longValue();
                } else {
                    thresholdUploadValue = ThroughputSettings.Companion.INSTANCE.getThresholdUpload();
                }
                this.thresholdUpload = thresholdUploadValue;
                // The two counts go through i() into int fields, unlike the thresholds and byte
                // minimums, which go through n() into longs.
                JsonElement maxSnapshotsElement = json.D("maxSnapshots");
                if (maxSnapshotsElement != null && (intValue = maxSnapshotsElement.i()) != null) {
                    maxSnapshotsValue = intValue.intValue();
                } else {
                    maxSnapshotsValue = ThroughputSettings.Companion.INSTANCE.getMaxSnapshots();
                }
                this.maxSnapshots = maxSnapshotsValue;
                JsonElement emptySnapshotsElement = json.D("emptySnapshotsSessionEndCount");
                if (emptySnapshotsElement != null && (intValue = emptySnapshotsElement.i()) != null) {
                    emptySnapshotsValue = intValue.intValue();
                } else {
                    emptySnapshotsValue = ThroughputSettings.Companion.INSTANCE.getEmptySnapshotsSessionEndCount();
                }
                this.emptySnapshotsSessionEndCount = emptySnapshotsValue;
                JsonElement minDownloadElement = json.D("minSessionBytesDownload");
                if (minDownloadElement != null && (longValue = minDownloadElement.n()) != null) {
                    minDownloadValue = longValue.longValue();
                } else {
                    minDownloadValue = ThroughputSettings.Companion.INSTANCE.getMinSessionBytesDownload();
                }
                this.minSessionBytesDownload = minDownloadValue;
                JsonElement minUploadElement = json.D("minSessionBytesUpload");
                if (minUploadElement != null && (longValue = minUploadElement.n()) != null) {
                    minUploadValue = longValue.longValue();
                } else {
                    minUploadValue = ThroughputSettings.Companion.INSTANCE.getMinSessionBytesUpload();
                }
                this.minSessionBytesUpload = minUploadValue;
            }

            @Override // com.zalrobex.weplansdk.ThroughputSettings
            public int getEmptySnapshotsSessionEndCount() {
                return this.emptySnapshotsSessionEndCount;
            }

            /**
             * Passes this instance to the interface's DefaultImpls, which holds the validity rule.
             */
            @Override // com.zalrobex.weplansdk.ThroughputSettings
            public boolean isValid() {
                return ThroughputSettings.DefaultImpls.isValid(this);
            }

            @Override // com.zalrobex.weplansdk.ThroughputSettings
            public long getMinSessionBytesDownload() {
                return this.minSessionBytesDownload;
            }

            @Override // com.zalrobex.weplansdk.ThroughputSettings
            public long getThresholdDownload() {
                return this.thresholdDownload;
            }

            @Override // com.zalrobex.weplansdk.ThroughputSettings
            public long getThresholdUpload() {
                return this.thresholdUpload;
            }

            @Override // com.zalrobex.weplansdk.ThroughputSettings
            public int getMaxSnapshots() {
                return this.maxSnapshots;
            }

            @Override // com.zalrobex.weplansdk.ThroughputSettings
            public long getMinSessionBytesUpload() {
                return this.minSessionBytesUpload;
            }

            /**
             * Delegates to the interface default, passing this instance.
             */
            @Override
            public String toJsonString() {
                return ThroughputSettings.DefaultImpls.toJsonString(this);
            }
        }
    }

    /**
     * Has no fields and only routes calls to the shared gsonLazy, so every instance returns the
     * same Gson.
     */
    public static final class GsonHolder {
        private GsonHolder() {
        }

        // Gives the enclosing classes access to the lazily built Gson instance.
        public static final Gson accessGson(GsonHolder holder) {
            return holder.getGson();
        }

        /**
         * The first call builds the Gson through ProfileGsonFactory; later calls get the cached
         * instance.
         */
        private final Gson getGson() {
            Object value = ProfileThroughputSettingsSerializer.getGsonLazy().getValue();
            Intrinsics.e(value, "<get-gson>(...)");
            return (Gson) value;
        }

        public /* synthetic */ GsonHolder(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Resolves all six parts at construction. Each part is taken from the JSON when usable and
     * from a companion default otherwise.
     */
    private static final class ProfileThroughputSettingsImpl implements ProfileThroughputSettings {
        private final BaseThroughputSettings base;
        private final ThroughputSettings profile2G;
        private final ThroughputSettings profile3G;
        private final ThroughputSettings profile4G;
        private final ThroughputSettings profile5G;
        private final ThroughputSettings profileWifi;

        public ProfileThroughputSettingsImpl(JsonObject json) {
            BaseThroughputSettings baseThroughputSettings;
            ThroughputSettings profile2GSettings;
            ThroughputSettings profile3GSettings;
            ThroughputSettings profile4GSettings;
            ThroughputSettings profile5GSettings;
            ThroughputSettings profileWifiSettings;
            Intrinsics.f(json, "json");
            // A part is parsed only when its key exists and k() yields an object. That object goes
            // to the shared Gson's fromJson with the part's interface type, the type
            // ProfileGsonFactory pairs with the matching nested serializer. A null at any step,
            // including from fromJson itself, is treated like a missing key.
            JsonElement baseElement = json.D("base");
            if (baseElement != null) {
                JsonObject baseObject = baseElement.k();
                if (baseObject != null) {
                    baseThroughputSettings = (BaseThroughputSettings) ProfileThroughputSettingsSerializer.GsonHolder.accessGson(ProfileThroughputSettingsSerializer.gsonHolder).fromJson(baseObject, BaseThroughputSettings.class);
                } else {
                    baseThroughputSettings = null;
                }
            } else {
                baseThroughputSettings = null;
            }
            // The base default is BaseThroughputSettings.Companion.INSTANCE itself. The five
            // profiles instead take the per-network getters of
            // ProfileThroughputSettings.Companion.INSTANCE.
            this.base = baseThroughputSettings == null ? BaseThroughputSettings.Companion.INSTANCE : baseThroughputSettings;
            // Example: for an object holding only profile4G, profile4G comes from the JSON, the
            // 2G, 3G, 5G and Wifi profiles come from the companion's getters, and base is the
            // companion object.
            JsonElement profile2GElement = json.D("profile2G");
            if (profile2GElement != null) {
                JsonObject profile2GObject = profile2GElement.k();
                if (profile2GObject != null) {
                    profile2GSettings = (ThroughputSettings) ProfileThroughputSettingsSerializer.GsonHolder.accessGson(ProfileThroughputSettingsSerializer.gsonHolder).fromJson(profile2GObject, ThroughputSettings.class);
                } else {
                    profile2GSettings = null;
                }
            } else {
                profile2GSettings = null;
            }
            this.profile2G = profile2GSettings == null ? ProfileThroughputSettings.Companion.INSTANCE.getProfile2G() : profile2GSettings;
            JsonElement profile3GElement = json.D("profile3G");
            if (profile3GElement != null) {
                JsonObject profile3GObject = profile3GElement.k();
                if (profile3GObject != null) {
                    profile3GSettings = (ThroughputSettings) ProfileThroughputSettingsSerializer.GsonHolder.accessGson(ProfileThroughputSettingsSerializer.gsonHolder).fromJson(profile3GObject, ThroughputSettings.class);
                } else {
                    profile3GSettings = null;
                }
            } else {
                profile3GSettings = null;
            }
            this.profile3G = profile3GSettings == null ? ProfileThroughputSettings.Companion.INSTANCE.getProfile3G() : profile3GSettings;
            JsonElement profile4GElement = json.D("profile4G");
            if (profile4GElement != null) {
                JsonObject profile4GObject = profile4GElement.k();
                if (profile4GObject != null) {
                    profile4GSettings = (ThroughputSettings) ProfileThroughputSettingsSerializer.GsonHolder.accessGson(ProfileThroughputSettingsSerializer.gsonHolder).fromJson(profile4GObject, ThroughputSettings.class);
                } else {
                    profile4GSettings = null;
                }
            } else {
                profile4GSettings = null;
            }
            this.profile4G = profile4GSettings == null ? ProfileThroughputSettings.Companion.INSTANCE.getProfile4G() : profile4GSettings;
            JsonElement profile5GElement = json.D("profile5G");
            if (profile5GElement != null) {
                JsonObject profile5GObject = profile5GElement.k();
                if (profile5GObject != null) {
                    profile5GSettings = (ThroughputSettings) ProfileThroughputSettingsSerializer.GsonHolder.accessGson(ProfileThroughputSettingsSerializer.gsonHolder).fromJson(profile5GObject, ThroughputSettings.class);
                } else {
                    profile5GSettings = null;
                }
            } else {
                profile5GSettings = null;
            }
            this.profile5G = profile5GSettings == null ? ProfileThroughputSettings.Companion.INSTANCE.getProfile5G() : profile5GSettings;
            JsonElement profileWifiElement = json.D("profileWifi");
            if (profileWifiElement != null) {
                JsonObject profileWifiObject = profileWifiElement.k();
                if (profileWifiObject != null) {
                    profileWifiSettings = (ThroughputSettings) ProfileThroughputSettingsSerializer.GsonHolder.accessGson(ProfileThroughputSettingsSerializer.gsonHolder).fromJson(profileWifiObject, ThroughputSettings.class);
                } else {
                    profileWifiSettings = null;
                }
            } else {
                profileWifiSettings = null;
            }
            this.profileWifi = profileWifiSettings == null ? ProfileThroughputSettings.Companion.INSTANCE.getProfileWifi() : profileWifiSettings;
        }

        /**
         * Passes this instance, the connection and the network to
         * ProfileThroughputSettings.DefaultImpls.getProfile, which makes the choice.
         */
        @Override
        public ThroughputSettings getProfile(Connection connection, Network network) {
            return ProfileThroughputSettings.DefaultImpls.getProfile(this, connection, network);
        }

        @Override
        public ThroughputSettings getProfile2G() {
            return this.profile2G;
        }

        @Override
        public ThroughputSettings getProfile5G() {
            return this.profile5G;
        }

        @Override
        public BaseThroughputSettings getBase() {
            return this.base;
        }

        @Override
        public ThroughputSettings getProfile4G() {
            return this.profile4G;
        }

        @Override
        public ThroughputSettings getProfile3G() {
            return this.profile3G;
        }

        @Override
        public ThroughputSettings getProfileWifi() {
            return this.profileWifi;
        }
    }
}
