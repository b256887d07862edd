/*
 * Creates a new VideoEntity on each invoke(); SyncableEventDataSource.Video hands the stateless
 * shared INSTANCE to its superclass as the entity factory.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource;

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.VideoEntity;

import vc.Function0;

import wc.Lambda;

final class VideoEntityFactory extends Lambda implements Function0<VideoEntity> {

    static final VideoEntityFactory INSTANCE = new VideoEntityFactory();

    private VideoEntityFactory() {
        super(0);
    }

    @Override
    public final VideoEntity invoke() {
        return new VideoEntity();
    }

}
