/*
 * Creates a new LocationCellEntity on each invoke(); the stateless shared INSTANCE is the factory
 * that SyncableEventDataSource.LocationCell passes up, so every LocationCell subclass inherits it.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource;

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationCellEntity;

import vc.Function0;

import wc.Lambda;

final class LocationCellEntityFactory extends Lambda implements Function0<LocationCellEntity> {

    static final LocationCellEntityFactory INSTANCE = new LocationCellEntityFactory();

    private LocationCellEntityFactory() {
        super(0);
    }

    @Override
    public final LocationCellEntity invoke() {
        return new LocationCellEntity();
    }

}
