/*
 * Creates a new PingEntity on each invoke(); the abstract SyncableEventDataSource.Ping passes this
 * stateless shared INSTANCE up, so Ping subclasses inherit it.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource;

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PingEntity;

import vc.Function0;

import wc.Lambda;

final class PingEntityFactory extends Lambda implements Function0<PingEntity> {

    static final PingEntityFactory INSTANCE = new PingEntityFactory();

    private PingEntityFactory() {
        super(0);
    }

    @Override
    public final PingEntity invoke() {
        return new PingEntity();
    }

}
