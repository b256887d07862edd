/*
 * Converts WCDMA signal strength readings between CellSignalStrength objects and JSON. deserialize
 * wraps the JsonObject in WcdmaCellSignalStrengthImpl, whose constructor resolves the source at
 * once and passes one reader per measurement (PrimarySignalReader, SecondarySignalReader,
 * TertiarySignalReader, BitErrorRateReader, RscpReader, RssiReader, EcnoReader) to i_2.b. Each
 * getter then reads its value through getValue() on the matching delegate. serialize starts from
 * CellSignalStrengthSerializer.serializeBase and adds bitErrorRate, rssi, rscp and ecno, skipping
 * any equal to Integer.MAX_VALUE, the same value the readers return for missing keys.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.weplansdk.CellSignalSource;
import com.zalrobex.weplansdk.CellSignalStrength;
import com.zalrobex.weplansdk.CellType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import hc.h_2;
import hc.i_2;

import java.lang.reflect.Type;

import wc.l_2;

public final class WcdmaCellSignalStrengthSerializer implements ItemSerializer<CellSignalStrength> {

    /**
     * Reader-backed view of one JSON signal strength; each reader holds a reference to the
     * JsonObject passed to the constructor, not a copy of its values.
     */
    static final class WcdmaCellSignalStrengthImpl implements CellSignalStrength {

        private final h_2 bitErrorRate$delegate;
        private final h_2 ecno$delegate;
        private final h_2 primarySignal$delegate;
        private final h_2 rscp$delegate;
        private final h_2 rssi$delegate;
        private final h_2 secondarySignal$delegate;
        private final CellSignalSource source;
        private final h_2 tertiarySignal$delegate;

        /**
         * Each read method unwraps its delegate's getValue() as a Number and narrows it to int;
         * the readers supply Integer, so the value is unchanged.
         */
        private final int readSecondarySignal() {
            return ((Number) this.secondarySignal$delegate.getValue()).intValue();
        }

        private final int readBitErrorRate() {
            return ((Number) this.bitErrorRate$delegate.getValue()).intValue();
        }

        private final int readPrimarySignal() {
            return ((Number) this.primarySignal$delegate.getValue()).intValue();
        }

        private final int readEcno() {
            return ((Number) this.ecno$delegate.getValue()).intValue();
        }

        private final int readRscp() {
            return ((Number) this.rscp$delegate.getValue()).intValue();
        }

        private final int readRssi() {
            return ((Number) this.rssi$delegate.getValue()).intValue();
        }

        public WcdmaCellSignalStrengthImpl(JsonObject json) {
            l_2.f(json, "json");
            // A null source element, or a code that CellSignalSource.CellSignalSourceCompanion.get
            // maps to null, gives CellSignalSource.Unknown.
            JsonElement sourceElement = json.D("source");
            CellSignalSource parsedSource = sourceElement == null ? null : CellSignalSource.CellSignalSourceCompanion.get(sourceElement.i());
            this.source = parsedSource == null ? CellSignalSource.Unknown : parsedSource;
            // Only the source is resolved here; each measurement goes through its own reader, and
            // all seven readers share the same JsonObject.
            this.primarySignal$delegate = i_2.b(new PrimarySignalReader(json));
            this.secondarySignal$delegate = i_2.b(new SecondarySignalReader(json));
            this.tertiarySignal$delegate = i_2.b(new TertiarySignalReader(json));
            this.bitErrorRate$delegate = i_2.b(new BitErrorRateReader(json));
            this.rscp$delegate = i_2.b(new RscpReader(json));
            this.rssi$delegate = i_2.b(new RssiReader(json));
            this.ecno$delegate = i_2.b(new EcnoReader(json));
        }

        @Override
        public int getRssi() {
            return readRssi();
        }

        /**
         * Entity class and cell type come from CellSignalStrength.CellSignalStrengthHelper with
         * this instance.
         */
        @Override
        public Class getEntityClass() {
            return CellSignalStrength.CellSignalStrengthHelper.getEntityClass(this);
        }

        @Override
        public int getPrimarySignal() {
            return readPrimarySignal();
        }

        @Override
        public int getBitErrorRate() {
            return readBitErrorRate();
        }

        @Override
        public CellSignalSource getSource() {
            return this.source;
        }

        @Override
        public CellType getType() {
            return CellSignalStrength.CellSignalStrengthHelper.getType(this);
        }

        @Override
        public int getSecondarySignal() {
            return readSecondarySignal();
        }

        @Override
        public int getEcno() {
            return readEcno();
        }

        @Override
        public int getRscp() {
            return readRscp();
        }
    }

    // Integer.MAX_VALUE marks a value that is not available
    private final void putIfValid(JsonObject jsonObject, String key, int value) {
        // Example: an rssi of -75 is written, while an ecno of 2147483647 is skipped; on reading,
        // EcnoReader finds no ecno key and returns Integer.MAX_VALUE again, so the value survives
        // a round trip.
        if (value != Integer.MAX_VALUE) {
            jsonObject.B(key, value);
        }
    }

    /**
     * The element must be a JsonObject, or the cast fails; type and context go only to l_2.f.
     */
    @Override
    public CellSignalStrength deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        l_2.f(json, "json");
        l_2.f(type, "typeOfT");
        l_2.f(context, "context");
        return new WcdmaCellSignalStrengthImpl((JsonObject) json);
    }

    @Override
    public JsonElement serialize(CellSignalStrength cellSignalStrength, Type type, JsonSerializationContext context) {
        l_2.f(cellSignalStrength, "src");
        l_2.f(type, "typeOfSrc");
        l_2.f(context, "context");
        // A new CellSignalStrengthSerializer builds the starting object through serializeBase; its
        // result must be a JsonObject for the cast that follows, and the four keys below are added
        // to it.
        JsonElement baseJson = new CellSignalStrengthSerializer().serializeBase(cellSignalStrength, type, context);
        JsonObject jsonObject = (JsonObject) baseJson;
        // The primary, secondary and tertiary signals are not added in this method; any keys for
        // them come only from serializeBase.
        putIfValid(jsonObject, "bitErrorRate", cellSignalStrength.getBitErrorRate());
        putIfValid(jsonObject, "rssi", cellSignalStrength.getRssi());
        putIfValid(jsonObject, "rscp", cellSignalStrength.getRscp());
        putIfValid(jsonObject, "ecno", cellSignalStrength.getEcno());
        return jsonObject;
    }
}
