/*
 * Creates a new IndoorEntity on each invoke(); SyncableEventDataSource.Indoor hands the stateless
 * shared INSTANCE to its superclass as the entity factory.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource;

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.IndoorEntity;

import vc.Function0;

import wc.Lambda;

final class IndoorEntityFactory extends Lambda implements Function0<IndoorEntity> {

    static final IndoorEntityFactory INSTANCE = new IndoorEntityFactory();

    private IndoorEntityFactory() {
        super(0);
    }

    @Override
    public final IndoorEntity invoke() {
        return new IndoorEntity();
    }

}
