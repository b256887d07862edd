/*
 * Returns a new WebEntity from each invoke(); SyncableEventDataSource.Web passes the stateless
 * shared INSTANCE to its superclass as the entity factory.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource;

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WebEntity;

import vc.Function0;

import wc.Lambda;

final class WebEntityFactory extends Lambda implements Function0<WebEntity> {

    static final WebEntityFactory INSTANCE = new WebEntityFactory();

    private WebEntityFactory() {
        super(0);
    }

    @Override
    public final WebEntity invoke() {
        return new WebEntity();
    }

}
