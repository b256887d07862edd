/*
 * Supplies a new GlobalThroughputEntity on every invoke() call; the one shared INSTANCE holds no
 * state and is the factory SyncableEventDataSource.GlobalThroughput passes to its superclass.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource;

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.GlobalThroughputEntity;

import vc.Function0;

import wc.Lambda;

final class GlobalThroughputEntityFactory extends Lambda implements Function0<GlobalThroughputEntity> {

    static final GlobalThroughputEntityFactory INSTANCE = new GlobalThroughputEntityFactory();

    private GlobalThroughputEntityFactory() {
        super(0);
    }

    @Override
    public final GlobalThroughputEntity invoke() {
        return new GlobalThroughputEntity();
    }

}
