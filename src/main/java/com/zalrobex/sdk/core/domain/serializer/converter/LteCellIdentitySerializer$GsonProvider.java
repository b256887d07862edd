/*
 * Supplies the Gson instance that LteCellIdentitySerializer uses for band lists: its single
 * INSTANCE is handed to LazyKt.lazy, and invoke builds Gson through GsonFactory.Companion.create
 * with the list from CollectionsKt.emptyList().
 */
package com.zalrobex.sdk.core.domain.serializer.converter;

import com.zalrobex.weplansdk.GsonFactory;
import com.google.gson.Gson;

import ic.CollectionsKt;

import vc.Function0;

import wc.Lambda;

final class LteCellIdentitySerializer$GsonProvider extends Lambda implements Function0<Gson> {
    public static final LteCellIdentitySerializer$GsonProvider INSTANCE = new LteCellIdentitySerializer$GsonProvider();

    LteCellIdentitySerializer$GsonProvider() {
        super(0);
    }

    @Override
    public final Gson invoke() {
        return GsonFactory.Companion.create(CollectionsKt.emptyList());
    }
}
