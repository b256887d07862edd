/*
 * Converts WCDMA cell identities between CellIdentity objects and JSON. deserialize wraps the
 * incoming JsonObject in WcdmaCellIdentityImpl, which copies every field once in its constructor
 * and delegates derived values such as the cell hash, type and description to
 * CellIdentity.CellIdentityHelper. serialize writes source, mcc and mnc in every case, the cell
 * details only for a known cell id, and the operator names only when they are non-empty. Keys that
 * serialize leaves out come back on reading as 2147483647 for numbers or null for names.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.zalrobex.sdk.core.repository.identity.device.OSVersionUtils;
import com.zalrobex.weplansdk.CellIdentity;
import com.zalrobex.weplansdk.CellSource;
import com.zalrobex.weplansdk.CellType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import wc.l_2;

public final class WcdmaCellIdentitySerializer implements ItemSerializer<CellIdentity> {

    /**
     * Snapshot of one JSON cell identity: the constructor fills every field, and the getters
     * return those values unchanged.
     */
    private static final class WcdmaCellIdentityImpl implements CellIdentity {

        private final CellSource source;
        private int cid;
        private int lac;
        private int mcc;
        private int mnc;
        private int psc;
        private int uarfcn;
        private final String operatorNameShort;
        private final String operatorNameLong;

        /**
         * Each numeric field takes 2147483647, equal to Integer.MAX_VALUE, when the G test on its
         * key is false, and each operator name takes null; serialize treats a cid of that value as
         * unknown.
         */
        public WcdmaCellIdentityImpl(JsonObject jsonObject) {
            l_2.f(jsonObject, "jsonObject");
            JsonElement sourceElement = jsonObject.D("source");
            // A null source element, or a code that CellSource.CellSourceCompanion.get maps to
            // null, leaves the source as CellSource.Unknown rather than null.
            CellSource parsedSource = sourceElement == null ? null : CellSource.CellSourceCompanion.get(sourceElement.i());
            this.source = parsedSource == null ? CellSource.Unknown : parsedSource;
            this.cid = jsonObject.G("cid") ? jsonObject.D("cid").i() : 2147483647;
            this.lac = jsonObject.G("lac") ? jsonObject.D("lac").i() : 2147483647;
            this.mcc = jsonObject.G("mcc") ? jsonObject.D("mcc").i() : 2147483647;
            this.mnc = jsonObject.G("mnc") ? jsonObject.D("mnc").i() : 2147483647;
            this.psc = jsonObject.G("psc") ? jsonObject.D("psc").i() : 2147483647;
            this.uarfcn = jsonObject.G("uarfcn") ? jsonObject.D("uarfcn").i() : 2147483647;
            this.operatorNameShort = jsonObject.G("operatorNameShort") ? jsonObject.D("operatorNameShort").o() : null;
            this.operatorNameLong = jsonObject.G("operatorNameLong") ? jsonObject.D("operatorNameLong").o() : null;
        }

        /**
         * Timestamp, entity class, type, cell hash, description, registration state and JSON text
         * are all delegated to CellIdentity.CellIdentityHelper with this instance.
         */
        @Override
        public long getTimestamp() {
            return CellIdentity.CellIdentityHelper.getTimestamp(this);
        }

        @Override
        public Class getEntityClass() {
            return CellIdentity.CellIdentityHelper.getEntityClass(this);
        }

        @Override
        public int getUarfcn() {
            return this.uarfcn;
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
        public CellSource getSource() {
            return this.source;
        }

        @Override
        public CellType getType() {
            return CellIdentity.CellIdentityHelper.getType(this);
        }

        @Override
        public int getPsc() {
            return this.psc;
        }

        @Override
        public int getLac() {
            return this.lac;
        }

        @Override
        public int getCid() {
            return this.cid;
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
        public int getCellHash() {
            return CellIdentity.CellIdentityHelper.getCellHash(this);
        }

        @Override
        public String getDescription() {
            return CellIdentity.CellIdentityHelper.getDescription(this);
        }

        @Override
        public boolean isRegistered() {
            return CellIdentity.CellIdentityHelper.isRegistered(this);
        }

        @Override
        public String toJsonString() {
            return CellIdentity.CellIdentityHelper.toJsonString(this);
        }
    }

    /**
     * The element must be a JsonObject, or the cast fails; type and context go only to l_2.f.
     */
    @Override
    public CellIdentity deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        l_2.f(json, "json");
        l_2.f(type, "typeOfT");
        l_2.f(context, "context");
        return new WcdmaCellIdentityImpl((JsonObject) json);
    }

    /**
     * Builds a fresh JsonObject from the getters of any CellIdentity, not only
     * WcdmaCellIdentityImpl.
     */
    @Override
    public JsonElement serialize(CellIdentity cellIdentity, Type type, JsonSerializationContext context) {
        l_2.f(cellIdentity, "src");
        l_2.f(type, "typeOfSrc");
        l_2.f(context, "context");
        JsonObject jsonObject = new JsonObject();
        // getSource() must not return null here, since getValue() is called on its result
        // directly.
        jsonObject.B("source", cellIdentity.getSource().getValue());
        jsonObject.B("mcc", cellIdentity.getMcc());
        jsonObject.B("mnc", cellIdentity.getMnc());
        // Cell details are only written when a cell id is known
        if (cellIdentity.getCid() < Integer.MAX_VALUE) {
            // For example, cid 4021 writes cid, lac and psc, while cid 2147483647 leaves only
            // source, mcc, mnc and any operator names.
            jsonObject.B("cid", cellIdentity.getCid());
            jsonObject.B("lac", cellIdentity.getLac());
            jsonObject.B("psc", cellIdentity.getPsc());
            // uarfcn is written only when OSVersionUtils.isGreaterOrEqualThanNougat() is true, so
            // on earlier versions the key is left out even when getUarfcn() has a value.
            if (OSVersionUtils.isGreaterOrEqualThanNougat()) {
                jsonObject.B("uarfcn", cellIdentity.getUarfcn());
            }
        }
        String operatorNameShort = cellIdentity.getOperatorNameShort();
        // Null and empty operator names are both left out, so an empty name is not kept in the
        // JSON.
        if (operatorNameShort != null && operatorNameShort.length() > 0) {
            jsonObject.C("operatorNameShort", operatorNameShort);
        }
        String operatorNameLong = cellIdentity.getOperatorNameLong();
        if (operatorNameLong != null && operatorNameLong.length() > 0) {
            jsonObject.C("operatorNameLong", operatorNameLong);
        }
        return jsonObject;
    }
}
