/*
 * Converts SdkNotificationInfo, an icon resource id with a title and a body, to and from a JSON
 * object. serialize writes all three keys. SdkNotificationInfoImpl reads them back and replaces a
 * missing or null-valued icon with R.drawable.sdk_notification_white_logo. It replaces a missing
 * or null-valued title or body with the values from SdkNotificationInfo.Companion.INSTANCE.
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.sdk.core.R;
import com.zalrobex.sdk.core.domain.notification.controller.SdkNotificationInfo;
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import internal.DefaultConstructorMarker;
import internal.Intrinsics;

public final class SdkNotificationSerializer implements ItemSerializer<SdkNotificationInfo> {
    public static final Companion companion = new Companion(null);

    /**
     * Null gives null; a non-object element fails the JsonObject cast with ClassCastException.
     */
    @Override
    public SdkNotificationInfo deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        if (json == null) {
            return null;
        }
        return new SdkNotificationInfoImpl((JsonObject) json);
    }

    /**
     * The icon id is boxed to use addProperty's Number overload, while title and body go through
     * its String overload.
     */
    @Override
    public JsonElement serialize(SdkNotificationInfo src, Type type, JsonSerializationContext context) {
        if (src == null) {
            return null;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("iconResourceId", Integer.valueOf(src.getIconResourceId()));
        jsonObject.addProperty("title", src.getTitle());
        jsonObject.addProperty("body", src.getBody());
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
     * All three values are fixed at construction, so the getters are plain field reads.
     */
    private static final class SdkNotificationInfoImpl implements SdkNotificationInfo {
        private final String body;
        private final int iconResourceId;
        private final String title;

        public SdkNotificationInfoImpl(JsonObject jsonObject) {
            Intrinsics.f(jsonObject, "jsonObject");
            JsonElement iconElement = jsonObject.D("iconResourceId");
            Integer iconValue = iconElement == null ? null : iconElement.i();
            // The icon default is a drawable from this module's R rather than a companion getter,
            // so a payload without an icon still resolves to sdk_notification_white_logo.
            this.iconResourceId = iconValue == null ? R.drawable.sdk_notification_white_logo : iconValue.intValue();
            JsonElement titleElement = jsonObject.D("title");
            // Only null triggers the default, so an empty string from o() is kept as the title;
            // the body follows the same rule.
            String titleValue = titleElement == null ? null : titleElement.o();
            this.title = titleValue == null ? SdkNotificationInfo.Companion.INSTANCE.getTitle() : titleValue;
            JsonElement bodyElement = jsonObject.D("body");
            String bodyValue = bodyElement != null ? bodyElement.o() : null;
            this.body = bodyValue == null ? SdkNotificationInfo.Companion.INSTANCE.getBody() : bodyValue;
        }

        @Override // com.zalrobex.sdk.core.domain.notification.controller.SdkNotificationInfo
        public String getBody() {
            return this.body;
        }

        @Override // com.zalrobex.sdk.core.domain.notification.controller.SdkNotificationInfo
        public int getIconResourceId() {
            return this.iconResourceId;
        }

        @Override // com.zalrobex.sdk.core.domain.notification.controller.SdkNotificationInfo
        public String getTitle() {
            return this.title;
        }
    }
}
