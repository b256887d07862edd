/*
 * Creates a new TraceRouteEntity on each invoke(); SyncableEventDataSource.TraceRoute passes this
 * stateless shared INSTANCE to its superclass as the entity factory.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource;

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.TraceRouteEntity;

import vc.Function0;

import wc.Lambda;

final class TraceRouteEntityFactory extends Lambda implements Function0<TraceRouteEntity> {

    static final TraceRouteEntityFactory INSTANCE = new TraceRouteEntityFactory();

    private TraceRouteEntityFactory() {
        super(0);
    }

    @Override
    public final TraceRouteEntity invoke() {
        return new TraceRouteEntity();
    }

}
