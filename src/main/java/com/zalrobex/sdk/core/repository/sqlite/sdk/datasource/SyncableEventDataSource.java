/*
 * Binds each kind of measurement snapshot to its own storage entity type by giving every nested
 * data source a matching entity factory. The outer class only forwards a Context and a factory to
 * SyncableEventSdkDataOrmLiteDataSource; the nested classes fix the two type parameters and choose
 * the factory. Eight nested classes are final and can be constructed directly, while LocationCell
 * and Ping are abstract and need a concrete subclass, with LocationCell also leaving getLatest
 * unimplemented.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource;

import android.content.Context;

import com.zalrobex.sdk.core.repository.sqlite.sdk.SyncableEventSdkDataOrmLiteDataSource;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.GlobalThroughputEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.IndoorEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationCellEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PhoneCallEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PingEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SpeedTestEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SyncableEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.TraceRouteEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.VideoEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WebEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.YoutubeEntity;
import com.zalrobex.weplansdk.PingSnapshot;
import com.zalrobex.weplansdk.GlobalThroughputSnapshot;
import com.zalrobex.weplansdk.VideoSnapshot;
import com.zalrobex.weplansdk.SpeedTestSnapshot;
import com.zalrobex.weplansdk.Snapshot;
import com.zalrobex.weplansdk.IndoorSnapshot;
import com.zalrobex.weplansdk.LocationCellSource;
import com.zalrobex.weplansdk.WebSnapshot;
import com.zalrobex.weplansdk.TraceRouteSnapshot;
import com.zalrobex.weplansdk.LocationCellSnapshot;
import com.zalrobex.weplansdk.LatestLocationCell;
import com.zalrobex.weplansdk.YoutubeSnapshot;
import com.zalrobex.weplansdk.PhoneCallSnapshot;
import com.zalrobex.weplansdk.LocationCellQuery;

import vc.Function0;

/**
 * ENTITY must be a SyncableEntity of the same SNAPSHOT type, so the compiler rejects pairing one
 * kind's entity with another kind's snapshot.
 */
public abstract class SyncableEventDataSource<ENTITY extends SyncableEntity<SNAPSHOT>, SNAPSHOT extends Snapshot> extends SyncableEventSdkDataOrmLiteDataSource<ENTITY, SNAPSHOT> {

    /**
     * Because this constructor is private, only the nested classes in this file can extend the
     * class directly; the factory may produce ENTITY or a subtype of it.
     */
    private SyncableEventDataSource(Context context, Function0<? extends ENTITY> entityFactory) {
        super(context, entityFactory);
    }

    /**
     * Each factory singleton is stateless, so every data source instance shares it, and its
     * product must match the first type argument, for example GlobalThroughputEntityFactory yields
     * GlobalThroughputEntity here.
     */
    public static final class GlobalThroughput extends SyncableEventDataSource<GlobalThroughputEntity, GlobalThroughputSnapshot> {
        public GlobalThroughput(Context context) {
            super(context, GlobalThroughputEntityFactory.INSTANCE);
        }
    }

    public static final class PhoneCall extends SyncableEventDataSource<PhoneCallEntity, PhoneCallSnapshot> {
        public PhoneCall(Context context) {
            super(context, PhoneCallEntityFactory.INSTANCE);
        }
    }

    public static final class Video extends SyncableEventDataSource<VideoEntity, VideoSnapshot> {
        public Video(Context context) {
            super(context, VideoEntityFactory.INSTANCE);
        }
    }

    public static final class Indoor extends SyncableEventDataSource<IndoorEntity, IndoorSnapshot> {
        public Indoor(Context context) {
            super(context, IndoorEntityFactory.INSTANCE);
        }
    }

    public static final class SpeedTest extends SyncableEventDataSource<SpeedTestEntity, SpeedTestSnapshot> {
        public SpeedTest(Context context) {
            super(context, SpeedTestEntityFactory.INSTANCE);
        }
    }

    public static final class TraceRoute extends SyncableEventDataSource<TraceRouteEntity, TraceRouteSnapshot> {
        public TraceRoute(Context context) {
            super(context, TraceRouteEntityFactory.INSTANCE);
        }
    }

    public static final class Web extends SyncableEventDataSource<WebEntity, WebSnapshot> {
        public Web(Context context) {
            super(context, WebEntityFactory.INSTANCE);
        }
    }

    public static final class Youtube extends SyncableEventDataSource<YoutubeEntity, YoutubeSnapshot> {
        public Youtube(Context context) {
            super(context, YoutubeEntityFactory.INSTANCE);
        }
    }

    /**
     * Abstract and implementing LocationCellSource, so a concrete subclass must implement
     * getLatest while inheriting the factory wiring done in this constructor.
     */
    public static abstract class LocationCell
        extends SyncableEventDataSource<LocationCellEntity, LocationCellSnapshot>
        implements LocationCellSource {

        public LocationCell(Context context) {
            super(context, LocationCellEntityFactory.INSTANCE);
        }

        /**
         * Redeclares the LocationCellSource method as abstract, leaving the lookup by query, time
         * window values, timestamp and namespace to concrete subclasses.
         */
        @Override
        public abstract LatestLocationCell getLatest(LocationCellQuery query, long timeWindowDeep, long timeWindowStart, long timestamp, String namespace);

    }

    /**
     * Abstract although it declares no abstract method here, so it is used only through a
     * subclass, which inherits the PingEntityFactory wiring.
     */
    public static abstract class Ping extends SyncableEventDataSource<PingEntity, PingSnapshot> {

        public Ping(Context context) {
            super(context, PingEntityFactory.INSTANCE);
        }

    }

}
