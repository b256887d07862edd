/*
 * Returns a new SpeedTestEntity from each invoke() call; SyncableEventDataSource.SpeedTest passes
 * the single stateless INSTANCE to its superclass as the entity factory.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource;

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SpeedTestEntity;

import vc.Function0;

import wc.Lambda;

final class SpeedTestEntityFactory extends Lambda implements Function0<SpeedTestEntity> {

    static final SpeedTestEntityFactory INSTANCE = new SpeedTestEntityFactory();

    private SpeedTestEntityFactory() {
        super(0);
    }

    @Override
    public final SpeedTestEntity invoke() {
        return new SpeedTestEntity();
    }

}
