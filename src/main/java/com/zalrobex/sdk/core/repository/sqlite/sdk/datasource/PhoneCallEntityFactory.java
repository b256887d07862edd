/*
 * Returns a new PhoneCallEntity from each invoke() call; SyncableEventDataSource.PhoneCall passes
 * the single stateless INSTANCE to its superclass as the entity factory.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource;

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PhoneCallEntity;

import vc.Function0;

import wc.Lambda;

final class PhoneCallEntityFactory extends Lambda implements Function0<PhoneCallEntity> {

    static final PhoneCallEntityFactory INSTANCE = new PhoneCallEntityFactory();

    private PhoneCallEntityFactory() {
        super(0);
    }

    @Override
    public final PhoneCallEntity invoke() {
        return new PhoneCallEntity();
    }

}
