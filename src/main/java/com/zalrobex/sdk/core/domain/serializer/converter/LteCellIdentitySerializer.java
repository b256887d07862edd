/*
 * Converts LTE cell identities to and from Gson JSON trees. serialize always writes source, mcc
 * and mnc. It writes the cell-level fields only for a known cell id, and earfcn and bandwidth are
 * further gated by the running OS version. deserialize wraps the incoming JsonObject in
 * JsonLteCellIdentity, which reads every field in its constructor and substitutes
 * Integer.MAX_VALUE, CellSource.Unknown, null or the list from CollectionsKt.emptyList() for
 * absent keys. Both directions convert the bands list through one shared Gson, created through the
 * lazy gsonProvider, reached via GsonHolder and used with INT_LIST_TYPE.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils;
import com.zalrobex.weplansdk.CellSource;
import com.zalrobex.weplansdk.CellType;
import com.zalrobex.weplansdk.LteCellIdentity;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;

import hc.Lazy;
import hc.LazyKt;

import ic.CollectionsKt;

import java.lang.reflect.Type;
import java.util.List;

import wc.DefaultConstructorMarker;
import wc.Intrinsics;

public final class LteCellIdentitySerializer implements ItemSerializer<LteCellIdentity> {

    /**
     * Static handle used to reach the shared Gson; it is built with a null marker because only the
     * marker-taking constructor is public.
     */
    public static final GsonHolder holder = new GsonHolder(null);
    /**
     * Element type for bands: passing this TypeToken's type to both toJsonTree and fromJson makes
     * Gson treat the list as holding Integers rather than inferring from a raw List, so what is
     * read back matches what was written.
     */
    private static final Type INT_LIST_TYPE = new TypeToken<List<? extends Integer>>(){}.getType();
    /**
     * Holds the Gson produced by LteCellIdentitySerializer$GsonProvider; serialize and the
     * JsonLteCellIdentity constructor both reach it through GsonHolder.accessGson.
     */
    private static final Lazy gsonProvider = LazyKt.lazy(LteCellIdentitySerializer$GsonProvider.INSTANCE);

    public static final class GsonHolder {
        /**
         * Unwraps the shared Lazy with getValue and casts the result, since the Lazy field carries
         * no type parameter.
         */
        private final Gson getGson() {
            return (Gson) LteCellIdentitySerializer.getGsonProvider().getValue();
        }

        private GsonHolder() {
        }

        public GsonHolder(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Static bridge to the private getGson, used by serialize and by the JsonLteCellIdentity
         * constructor.
         */
        public static final Gson accessGson(GsonHolder gsonHolder) {
            return gsonHolder.getGson();
        }
    }

    public static final Type getIntListType() {
        return INT_LIST_TYPE;
    }

    public static final Lazy getGsonProvider() {
        return gsonProvider;
    }

    @Override
    public LteCellIdentity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Intrinsics.f(json, "json");
        Intrinsics.f(typeOfT, "typeOfT");
        Intrinsics.f(context, "context");
        return new JsonLteCellIdentity((JsonObject) json);
    }

    @Override
    public JsonElement serialize(LteCellIdentity src, Type typeOfSrc, JsonSerializationContext context) {
        Intrinsics.f(typeOfSrc, "typeOfSrc");
        Intrinsics.f(context, "context");
        // A null identity yields a null tree rather than an empty object.
        if (src == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        // mcc and mnc are written even when they hold Integer.MAX_VALUE, which is what a
        // deserialized identity without those keys carries.
        jsonObject.addProperty("source", Integer.valueOf(src.getSource().getCode()));
        jsonObject.addProperty("mcc", Integer.valueOf(src.getMcc()));
        jsonObject.addProperty("mnc", Integer.valueOf(src.getMnc()));
        // Cell details are only written when the cell id is known
        if (src.getCi() < Integer.MAX_VALUE) {
            jsonObject.addProperty("ci", Integer.valueOf(src.getCi()));
            jsonObject.addProperty("pci", Integer.valueOf(src.getPci()));
            jsonObject.addProperty("tac", Integer.valueOf(src.getTac()));
            // The gate is the running device's OS version, not the value itself. On older versions
            // earfcn is dropped even if set, and a later read then falls back to
            // Integer.MAX_VALUE.
            if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
                jsonObject.addProperty("earfcn", Integer.valueOf(src.getEarfcn()));
            }
            // Same rule for bandwidth with the Pie check; if the key is absent on read, the value
            // becomes Integer.MAX_VALUE.
            if (OSVersionUtils.isGreaterOrEqualThanPie()) {
                jsonObject.addProperty("bandwidth", Integer.valueOf(src.getBandwidth()));
            }
            List bands = src.getBands();
            // An empty bands list is omitted; reading back then yields the list from
            // CollectionsKt.emptyList(), so emptiness survives the round trip.
            if (!bands.isEmpty()) {
                jsonObject.add("bands", GsonHolder.accessGson(holder).toJsonTree(bands, getIntListType()));
            }
        }
        String operatorNameShort = src.getOperatorNameShort();
        // Null and empty names are both skipped, so an empty string comes back as null after
        // deserialization.
        if (!(operatorNameShort == null || operatorNameShort.length() == 0)) {
            jsonObject.addProperty("operatorNameShort", operatorNameShort);
        }
        String operatorNameLong = src.getOperatorNameLong();
        if (!(operatorNameLong == null || operatorNameLong.length() == 0)) {
            jsonObject.addProperty("operatorNameLong", operatorNameLong);
        }
        return jsonObject;
    }

    /**
     * Snapshot of one JSON identity: every field is read once in the constructor, so later changes
     * to the JsonObject are not seen.
     */
    private static final class JsonLteCellIdentity implements LteCellIdentity {
        private final CellSource source;
        private final int mcc;
        private final int mnc;
        private final int ci;
        private final int pci;
        private final int tac;
        private final int earfcn;
        private final int bandwidth;
        private final List<Integer> bands;
        private final String operatorNameShort;
        private final String operatorNameLong;

        /**
         * Timestamp, entity class, type, validity, JSON string, radio type code and description
         * are not stored here; they are delegated to LteCellIdentity.DefaultImpls with this
         * instance.
         */
        @Override
        public long getTimestamp() {
            return LteCellIdentity.DefaultImpls.getTimestamp(this);
        }

        @Override
        public Class getEntityClass() {
            return LteCellIdentity.DefaultImpls.getEntityClass(this);
        }

        @Override
        public CellType getType() {
            return LteCellIdentity.DefaultImpls.getType(this);
        }

        @Override
        public boolean isValid() {
            return LteCellIdentity.DefaultImpls.isValid(this);
        }

        @Override
        public String toJsonString() {
            return LteCellIdentity.DefaultImpls.toJsonString(this);
        }

        public JsonLteCellIdentity(JsonObject json) {
            CellSource cellSource;
            List bandList;
            Intrinsics.f(json, "json");
            JsonElement sourceElement = json.get("source");
            // Shared default for bandwidth, kept when the key is absent.
            int i = Integer.MAX_VALUE;
            if (sourceElement == null) {
                cellSource = null;
            } else {
                // A missing key, or a null result from fromCode, ends as CellSource.Unknown in the
                // check below.
                cellSource = CellSource.Companion.fromCode(sourceElement.getAsInt());
            }
            if (cellSource == null) {
                cellSource = CellSource.Unknown;
            }
            this.source = cellSource;
            JsonElement ciElement = json.get("ci");
            // Absent numeric keys become Integer.MAX_VALUE, the value serialize tests ci against.
            // For example, a stored identity with no "ci" key gets ci = MAX_VALUE, so
            // re-serializing it writes no ci, pci, tac, earfcn, bandwidth or bands.
            this.ci = ciElement == null ? Integer.MAX_VALUE : ciElement.getAsInt();
            JsonElement mccElement = json.get("mcc");
            this.mcc = mccElement == null ? Integer.MAX_VALUE : mccElement.getAsInt();
            JsonElement mncElement = json.get("mnc");
            this.mnc = mncElement == null ? Integer.MAX_VALUE : mncElement.getAsInt();
            JsonElement pciElement = json.get("pci");
            this.pci = pciElement == null ? Integer.MAX_VALUE : pciElement.getAsInt();
            JsonElement tacElement = json.get("tac");
            this.tac = tacElement == null ? Integer.MAX_VALUE : tacElement.getAsInt();
            JsonElement earfcnElement = json.get("earfcn");
            this.earfcn = earfcnElement == null ? Integer.MAX_VALUE : earfcnElement.getAsInt();
            JsonElement bandwidthElement = json.get("bandwidth");
            if (bandwidthElement != null) {
                i = bandwidthElement.getAsInt();
            }
            this.bandwidth = i;
            JsonElement operatorNameShortElement = json.get("operatorNameShort");
            // Default for operatorNameLong when the key is absent.
            String str = null;
            this.operatorNameShort = operatorNameShortElement == null ? null : operatorNameShortElement.getAsString();
            JsonElement operatorNameLongElement = json.get("operatorNameLong");
            if (operatorNameLongElement != null) {
                str = operatorNameLongElement.getAsString();
            }
            this.operatorNameLong = str;
            // has() is true for a present key whatever its value, so a "bands" value that is not
            // an array makes the cast inside getAsJsonArray throw ClassCastException.
            if (json.has("bands")) {
                Object parsedBands = GsonHolder.accessGson(LteCellIdentitySerializer.holder).fromJson(json.getAsJsonArray("bands"), LteCellIdentitySerializer.getIntListType());
                Intrinsics.e(parsedBands, "gson.fromJson(json.getAs…AND_LIST), INT_LIST_TYPE)");
                bandList = (List) parsedBands;
            } else {
                bandList = CollectionsKt.emptyList();
            }
            this.bands = bandList;
        }

        @Override
        public int getMcc() {
            return this.mcc;
        }

        @Override
        public int getMnc() {
            return this.mnc;
        }

        @Override
        public int getCi() {
            return this.ci;
        }

        @Override
        public int getPci() {
            return this.pci;
        }

        @Override
        public int getTac() {
            return this.tac;
        }

        @Override
        public CellSource getSource() {
            return this.source;
        }

        @Override
        public int getRadioTypeCode() {
            return LteCellIdentity.DefaultImpls.getRadioTypeCode(this);
        }

        @Override
        public String getOperatorNameLong() {
            return this.operatorNameLong;
        }

        @Override
        public String getOperatorNameShort() {
            return this.operatorNameShort;
        }

        @Override
        public int getEarfcn() {
            return this.earfcn;
        }

        @Override
        public List<Integer> getBands() {
            return this.bands;
        }

        @Override
        public int getBandwidth() {
            return this.bandwidth;
        }

        @Override
        public String getDescription() {
            return LteCellIdentity.DefaultImpls.getDescription(this);
        }
    }
}
