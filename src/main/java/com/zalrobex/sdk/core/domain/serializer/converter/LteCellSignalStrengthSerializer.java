/*
 * Converts LTE signal-strength readings to and from Gson JSON trees. serialize starts from the
 * object that CellSignalStrengthSerializer.serializeBase returns and adds eight LTE metrics,
 * skipping any that equal Integer.MAX_VALUE. deserialize wraps the JsonObject in
 * JsonLteCellSignalStrength, which reads source at once and gives each metric a Lazy built from
 * one of the fetcher classes. Missing LTE metrics read back as Integer.MAX_VALUE, so a value
 * skipped on write returns unchanged on read.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.CellSignalSource;
import com.zalrobex.weplansdk.CellType;
import com.zalrobex.weplansdk.LteCellSignalStrength;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import hc.Lazy;
import hc.LazyKt;

import java.lang.reflect.Type;

import wc.Intrinsics;

public final class LteCellSignalStrengthSerializer implements ItemSerializer<LteCellSignalStrength> {
    /**
     * Integer.MAX_VALUE marks an unavailable value. For example, an rsrp of -95 is written as
     * "rsrp": -95, while MAX_VALUE leaves the key out, and RsrpFetcher later turns the missing key
     * back into MAX_VALUE.
     */
    private final void putIfValid(JsonObject jsonObject, String key, int value) {
        if (value != Integer.MAX_VALUE) {
            jsonObject.addProperty(key, Integer.valueOf(value));
        }
    }

    @Override
    public LteCellSignalStrength deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Intrinsics.f(json, "json");
        Intrinsics.f(typeOfT, "typeOfT");
        Intrinsics.f(context, "context");
        return new JsonLteCellSignalStrength((JsonObject) json);
    }

    @Override
    public JsonElement serialize(LteCellSignalStrength src, Type typeOfSrc, JsonSerializationContext context) {
        Intrinsics.f(src, "src");
        Intrinsics.f(typeOfSrc, "typeOfSrc");
        Intrinsics.f(context, "context");
        // A new CellSignalStrengthSerializer builds the shared fields on each call, and the cast
        // throws if serializeBase returns anything but a JsonObject. Unlike
        // LteCellIdentitySerializer, there is no branch returning null for a null src. The eight
        // keys below are the same literals the fetchers read.
        JsonObject jsonObject = (JsonObject) new CellSignalStrengthSerializer().serializeBase(src, typeOfSrc, context);
        putIfValid(jsonObject, "signalStrength", src.getSignalStrengthValue());
        putIfValid(jsonObject, "rsrp", src.getRsrpValue());
        putIfValid(jsonObject, "rsrq", src.getRsrqValue());
        putIfValid(jsonObject, "rssnr", src.getRssnrValue());
        putIfValid(jsonObject, "cqi", src.getCqiValue());
        putIfValid(jsonObject, "cqiTableIndex", src.getCqiTableIndexValue());
        putIfValid(jsonObject, "timingAdvance", src.getTimingAdvanceValue());
        putIfValid(jsonObject, "rssi", src.getRssiValue());
        return jsonObject;
    }

    /**
     * Read-only view over one JsonObject. source is fixed at construction, while every other value
     * comes from a fetcher that holds the same json reference and reads it when invoked.
     */
    static final class JsonLteCellSignalStrength implements LteCellSignalStrength {
        private final Lazy asuLevel;
        private final Lazy dbm;
        private final Lazy level;
        private final Lazy cqi;
        private final Lazy cqiTableIndex;
        private final CellSignalSource source;
        private final Lazy rsrp;
        private final Lazy rsrq;
        private final Lazy rssi;
        private final Lazy rssnr;
        private final Lazy signalStrength;
        private final Lazy timingAdvance;

        @Override
        public Class getModelClass() {
            // Model class and cell type come from LteCellSignalStrength.DefaultImpls, passing this
            // instance.
            return LteCellSignalStrength.DefaultImpls.getModelClass(this);
        }

        @Override
        public CellType getType() {
            return LteCellSignalStrength.DefaultImpls.getType(this);
        }

        public JsonLteCellSignalStrength(JsonObject json) {
            CellSignalSource cellSignalSource;
            Intrinsics.f(json, "json");
            JsonElement sourceElement = json.get("source");
            if (sourceElement == null) {
                cellSignalSource = null;
            } else {
                cellSignalSource = CellSignalSource.CellSignalSourceCompanion.fromCode(sourceElement.getAsInt());
            }
            // A missing key, or a null result from fromCode, becomes CellSignalSource.Unknown.
            this.source = cellSignalSource == null ? CellSignalSource.Unknown : cellSignalSource;
            this.timingAdvance = LazyKt.lazy(new LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$TimingAdvanceFetcher(json));
            this.signalStrength = LazyKt.lazy(new LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$SignalStrengthFetcher(json));
            this.rsrp = LazyKt.lazy(new LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$RsrpFetcher(json));
            this.rsrq = LazyKt.lazy(new LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$RsrqFetcher(json));
            this.rssnr = LazyKt.lazy(new LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$RssnrFetcher(json));
            this.cqi = LazyKt.lazy(new LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$CqiFetcher(json));
            this.cqiTableIndex = LazyKt.lazy(new LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$CqiTableIndexFetcher(json));
            // dbm, asuLevel and level take their key names from
            // CellSignalStrengthSerializer.JsonCellSignalStrength.Companion. Their defaults are
            // Integer.MAX_VALUE, 99 and 0 respectively. serialize in this class writes none of
            // these three keys.
            this.dbm = LazyKt.lazy(new LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$DbmFetcher(json));
            this.asuLevel = LazyKt.lazy(new LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$AsuLevelFetcher(json));
            this.level = LazyKt.lazy(new LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$LevelFetcher(json));
            this.rssi = LazyKt.lazy(new LteCellSignalStrengthSerializer$JsonLteCellSignalStrength$RssiFetcher(json));
        }

        /**
         * Each private getter unboxes its Lazy's value through Number.intValue. The Lazy fields
         * carry no type parameter, so the cast relies on the matching fetcher returning an
         * Integer.
         */
        private final int getCqi() {
            return ((Number) this.cqi.getValue()).intValue();
        }

        private final int getCqiTableIndex() {
            return ((Number) this.cqiTableIndex.getValue()).intValue();
        }

        private final int getAsuLevel() {
            return ((Number) this.asuLevel.getValue()).intValue();
        }

        private final int getDbm() {
            return ((Number) this.dbm.getValue()).intValue();
        }

        private final int getRsrp() {
            return ((Number) this.rsrp.getValue()).intValue();
        }

        private final int getRsrq() {
            return ((Number) this.rsrq.getValue()).intValue();
        }

        private final int getRssi() {
            return ((Number) this.rssi.getValue()).intValue();
        }

        private final int getRssnr() {
            return ((Number) this.rssnr.getValue()).intValue();
        }

        private final int getSignalStrength() {
            return ((Number) this.signalStrength.getValue()).intValue();
        }

        private final int getTimingAdvance() {
            return ((Number) this.timingAdvance.getValue()).intValue();
        }

        /**
         * The public interface getters only forward to the private ones, so each value, defaults
         * included, comes from its fetcher's result.
         */
        @Override
        public int getCqiTableIndexValue() {
            return getCqiTableIndex();
        }

        @Override
        public int getCqiValue() {
            return getCqi();
        }

        @Override
        public int getAsuLevelValue() {
            return getAsuLevel();
        }

        @Override
        public int getDbmValue() {
            return getDbm();
        }

        @Override
        public int getRsrpValue() {
            return getRsrp();
        }

        @Override
        public int getRsrqValue() {
            return getRsrq();
        }

        @Override
        public int getRssiValue() {
            return getRssi();
        }

        @Override
        public int getRssnrValue() {
            return getRssnr();
        }

        @Override
        public int getSignalStrengthValue() {
            return getSignalStrength();
        }

        @Override
        public int getTimingAdvanceValue() {
            return getTimingAdvance();
        }

        @Override
        public CellSignalSource getSource() {
            return this.source;
        }
    }
}
