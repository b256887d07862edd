/*
 * Creates a new YoutubeEntity on each invoke() call; SyncableEventDataSource.Youtube passes the
 * single stateless INSTANCE to its superclass as the entity factory.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource;

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.YoutubeEntity;

import vc.Function0;

import wc.Lambda;

final class YoutubeEntityFactory extends Lambda implements Function0<YoutubeEntity> {

    static final YoutubeEntityFactory INSTANCE = new YoutubeEntityFactory();

    private YoutubeEntityFactory() {
        super(0);
    }

    @Override
    public final YoutubeEntity invoke() {
        return new YoutubeEntity();
    }

}
