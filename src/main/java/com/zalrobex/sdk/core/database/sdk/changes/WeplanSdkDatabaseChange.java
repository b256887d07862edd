/*
 * Builds and runs the step-by-step schema upgrades of an SQLite database used through ORMLite:
 * Companion.getChange maps a target version number to one change object, and the caller then runs
 * its apply(). Column additions go through AddColumnChange, which probes the table with an empty
 * SELECT and issues ALTER TABLE ADD COLUMN only when the column is absent, so running a step again
 * leaves the schema as it is. Whole-table rebuilds go through MigrateTableChange, which renames
 * the table to a _old copy, recreates it from the current entity class, copies each readable
 * legacy row into a new entity and drops the copy. Creates, drops and clears use ORMLite's
 * TableUtils on the shared ConnectionSource, while column probes, renames and the legacy reads use
 * the raw SQLiteDatabase passed in alongside it.
 */
package com.zalrobex.sdk.core.database.sdk.changes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrobex.sdk.core.database.user.changes.UserDatabaseChange;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.CellDataEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.CellIdentityEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.GlobalThroughputEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.IndoorEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.KpiUsageEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationCellEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationGroupEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PhoneCallEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PingEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.ScanWifiSnapshotEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SdkConfigEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SdkPreferenceEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SpeedTestEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SyncableEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.TraceRouteEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.VideoEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WebEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WifiProviderEntity;
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.YoutubeEntity;
import com.zalrobex.utils.date.WeplanDateUtils;
import com.zalrobex.weplansdk.AccountInfo;
import com.zalrobex.weplansdk.CallStatus;
import com.zalrobex.weplansdk.CallType;
import com.zalrobex.weplansdk.Coverage;
import com.zalrobex.weplansdk.DataActivity;
import com.zalrobex.weplansdk.DataRoaming;
import com.zalrobex.weplansdk.DatabaseChange;
import com.zalrobex.weplansdk.DuplexMode;
import com.zalrobex.weplansdk.IpVersion;
import com.zalrobex.weplansdk.LegacyEntityData;
import com.zalrobex.weplansdk.MobilityStatus;
import com.zalrobex.weplansdk.NrFrequencyRange;
import com.zalrobex.weplansdk.NrState;
import com.zalrobex.weplansdk.SignalRange;
import com.zalrobex.weplansdk.TableNameUtils;
import com.zalrobex.weplansdk.TestOrigin;
import com.zalrobex.weplansdk.TriggerType;
import com.zalrobex.weplansdk.Version51FirstTableMigration;
import com.zalrobex.weplansdk.Version51FourthTableMigration;
import com.zalrobex.weplansdk.Version51SecondTableMigration;
import com.zalrobex.weplansdk.Version51ThirdTableMigration;
import com.zalrobex.weplansdk.Version56TableMigration;
import com.zalrobex.weplansdk.Version82TableMigration;
import com.zalrobex.weplansdk.Version83TableMigration;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import functions.Producer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base of every upgrade step. The connection source is private here, so subclasses that call
 * TableUtils themselves keep their own copy of it. The constructor is private, so only the classes
 * nested in this one can extend it.
 */
public abstract class WeplanSdkDatabaseChange implements DatabaseChange {
    /**
     * Single instance through which callers reach getChange; Companion2's constructor is private,
     * so instances can only come from inside this class.
     */
    public static final Companion2 Companion = new Companion2();
    private final ConnectionSource connectionSource;

    private WeplanSdkDatabaseChange(ConnectionSource connectionSource2) {
        this.connectionSource = connectionSource2;
    }

    /**
     * Creates the entity's table from its ORMLite annotations only when it does not exist and
     * leaves an existing table untouched, so a create step that runs twice (versions 14 and 15
     * both create the location group table) changes nothing the second time. An SQLException is
     * swallowed, so callers get no signal that the create failed.
     */
    public final void createTable(Class cls) {
        try {
            TableUtils.createTableIfNotExists(this.connectionSource, cls);
        } catch (SQLException unused) {
        }
    }

    /**
     * Reports whether the entity's table has a column with the given name. Any exception, for
     * example a table that does not exist, makes the answer false, and the cursor is closed on
     * every path, including when a non-Exception throwable is rethrown.
     */
    public final boolean hasColumn(SQLiteDatabase sQLiteDatabase, Class cls, String str) {
        boolean hasField = false;
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows but the cursor still carries the table's full column list,
            // so getColumnIndex answers from the schema alone; -1 means the column is absent.
            cursor = sQLiteDatabase.rawQuery("SELECT * FROM `" + TableNameUtils.getTableName(cls) + "` LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(str) != -1) {
                hasField = true;
            }
        } catch (Exception unused) {
            // A failed query lands here; hasField still holds its initial false, and any opened
            // cursor is closed before returning.
            if (cursor == null) {
                return hasField;
            }
            cursor.close();
            return hasField;
        } catch (Throwable th) {
            // Errors that are not Exceptions still close the cursor before they propagate.
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor == null) {
            return hasField;
        }
        cursor.close();
        return hasField;
    }

    /**
     * Same DAO as getDao, typed as BaseDaoImpl for the callers that run raw ALTER statements and
     * batch tasks through it.
     */
    public final BaseDaoImpl getBaseDao(Class cls) throws SQLException {
        return (BaseDaoImpl) getDao(cls);
    }

    public final Dao getDao(Class cls) throws SQLException {
        // ORMLite's DaoManager caches DAOs per connection source and class, so repeated calls for
        // the same entity during one upgrade reuse one DAO.
        Dao createDao = DaoManager.createDao(this.connectionSource, cls);
        return createDao;
    }

    /**
     * Factory that turns a schema version number into the step that reaches it.
     */
    public static final class Companion2 {
        private Companion2() {
        }

        // Returns the change that upgrades the database to the given version
        public final WeplanSdkDatabaseChange getChange(Context context, ConnectionSource connectionSource, SQLiteDatabase database, int i) {
            // Each case builds a new change object bound to the same connection source and, for
            // column and migration steps, the same raw database. A version with no case, such as
            // 6, 17 or 29, anything below 3 and anything above 104, falls to the default and gets
            // a step that does nothing.
            switch (i) {
                // Versions 3, 5, 20, 21, 26 and 28 are explicit no-op steps, giving the same
                // result the default case would.
                case 3:
                    return new EmptyChange(connectionSource);
                case 4:
                    return new CreateSdkPreferenceTable(connectionSource);
                case 5:
                    return new EmptyChange(connectionSource);
                case 7:
                    return new CreateCellIdentityTable(connectionSource);
                case 8:
                    // Beyond the four table-migration steps (51, 56, 82, 83), this is the only
                    // step that receives the Context; it moves the account row out of this
                    // database.
                    return new MigrateAccountDataToUserModule(context, connectionSource, database);
                case 9:
                    return new AddWifiBssidAndProviderIpRange(connectionSource, database);
                case 10:
                    return new CreatePingTable(connectionSource);
                case 11:
                    return new AddFirstTimestampAndReconnection(connectionSource, database);
                case 12:
                    return new ResetWifiProviderRanges(connectionSource, database);
                case 13:
                    return new CreateScanWifiSnapshotTable(connectionSource);
                // Versions 14 and 15 both create the location group table; because createTable
                // skips a table that exists, whichever of the two runs second changes nothing.
                case 14:
                    return new CreateLocationGroupTableAgain(connectionSource);
                case 15:
                    return new CreateLocationGroupTable(connectionSource);
                case 16:
                    return new CreateGlobalThroughputTable(connectionSource);
                case 18:
                    return new CreatePhoneCallTable(connectionSource);
                case 19:
                    return new AddScanWifiMobilityAndTotalWifi(connectionSource, database);
                case 20:
                    return new EmptyChange(connectionSource);
                case 21:
                    return new EmptyChange(connectionSource);
                case 22:
                    return new AddLocationGroupMobility(connectionSource, database);
                case 23:
                    return new AddGlobalThroughputExtraInfo(connectionSource, database);
                case 24:
                    return new AddPhoneCallOffhookAndMobility(connectionSource, database);
                case 25:
                    return new AddPingScreenCallAndMobility(connectionSource, database);
                case 26:
                    return new EmptyChange(connectionSource);
                case 27:
                    return new CreateIndoorTable(connectionSource);
                case 28:
                    return new EmptyChange(connectionSource);
                case 30:
                    return new AddDataRoaming(connectionSource, database);
                case 31:
                    return new AddWifiData(connectionSource, database);
                case 32:
                    return new AddIndoorSimConnectionStatus(connectionSource, database);
                case 33:
                    return new AddSimConnectionStatus(connectionSource, database);
                case 34:
                    return new AddSdkVersion(connectionSource, database);
                case 35:
                    return new AddCallStatus(connectionSource, database);
                case 36:
                    return new CreateLocationCellTable(connectionSource);
                case 37:
                    return new AddLocationCellSecondaryCells(connectionSource, database);
                case 38:
                    return new AddLocationCellConnectionAndWifi(connectionSource, database);
                case 39:
                    return new AddIndoorNeighbouringCells(connectionSource, database);
                case 40:
                    return new RemoveCallDeprecatedClasses(connectionSource);
                // Versions 41 and 48 build the same change; once the service_state column exists,
                // hasColumn turns the later run into a no-op.
                case 41:
                    return new AddGlobalThroughputServiceState(connectionSource, database);
                case 42:
                    return new AddDataConnectivity(connectionSource, database);
                case 43:
                    return new AddDevice(connectionSource, database);
                case 44:
                    return new AddCoverage(connectionSource, database);
                case 45:
                    return new AddNrState(connectionSource, database);
                case 46:
                    return new AddServiceState(connectionSource, database);
                case 47:
                    return new AddSecondaryCellTypeAndSignal(connectionSource, database);
                case 48:
                    return new AddGlobalThroughputServiceState(connectionSource, database);
                case 49:
                    return new AddIndoorConnectivityAndDevice(connectionSource, database);
                case 50:
                    return new CreateVideoTable(connectionSource);
                // The table rebuild steps (51, 56, 82, 83) each run the Version*TableMigration
                // objects listed inside their MigrateTablesSet class.
                case 51:
                    return new MigrateTablesSetD(context, connectionSource, database);
                case 52:
                    return new AddSubscriptionId(connectionSource, database);
                case 53:
                    return new AddCarrierAggregationChannelAndDuplexMode(connectionSource, database);
                case 54:
                    return new AddCellTimestamp(connectionSource, database);
                case 55:
                    return new AddProcessInfo(connectionSource, database);
                case 56:
                    return new MigrateTablesSetC(context, connectionSource, database);
                case 57:
                    return new DeleteScreenMobilityAppThroughputActiveSnapshotAndLogInfoTables(connectionSource);
                case 58:
                    return new AddAppForegroundUsage(connectionSource, database);
                case 59:
                    return new AddIdleStates(connectionSource, database);
                case 60:
                    return new AddWifiProviderPrivateIp(connectionSource, database);
                case 61:
                    return new AddWifiKeyAndTraffic(connectionSource, database);
                case 62:
                    return new AddSignalRanges(connectionSource, database);
                case 63:
                    return new CreateWebTable(connectionSource);
                case 64:
                    return new AddSecondaryCellList(connectionSource, database);
                case 65:
                    return new AddPhoneCallCallType(connectionSource, database);
                case 66:
                    return new AddCellDataCallType(connectionSource, database);
                case 67:
                    return new CreateSpeedTestTable(connectionSource);
                case 68:
                    return new AddBytesHistogram(connectionSource, database);
                case 69:
                    return new AddPhoneCall5gAndWifi(connectionSource, database);
                case 70:
                    return new AddWebVideoOrigin(connectionSource, database);
                case 71:
                    return new AddHostTestId(connectionSource, database);
                case 72:
                    return new AddWifiProviderAsn(connectionSource, database);
                case 73:
                    return new AddTrigger(connectionSource, database);
                case 74:
                    return new AddCellFallback(connectionSource, database);
                case 75:
                    return new AddDataSubscription(connectionSource, database);
                case 76:
                    return new AddCellDataDataSubscription(connectionSource, database);
                case 77:
                    return new AddNrFrequencyRange(connectionSource, database);
                case 78:
                    return new AddPhoneCallDataSubscription(connectionSource, database);
                case 79:
                    return new DeleteLegacyKpiClasses(connectionSource);
                case 80:
                    return new AddCallType(connectionSource, database);
                case 81:
                    return new AddPhoneCallNeighbouringCells(connectionSource, database);
                case 82:
                    return new MigrateTablesSetB(context, connectionSource, database);
                case 83:
                    return new MigrateTablesSetA(context, connectionSource, database);
                case 84:
                    return new AddSdkConfigValidated(connectionSource, database);
                case 85:
                    return new AddLimitedCoverage(connectionSource, database);
                case 86:
                    return new CreateTraceRouteTable(connectionSource);
                case 87:
                    return new CreateYoutubeTable(connectionSource);
                case 88:
                    return new CreateKpiUsageTable(connectionSource);
                case 89:
                    return new AddPingOriginAndOpinionScore(connectionSource, database);
                case 90:
                    return new AddKpiUsageEventCounts(connectionSource, database);
                case 91:
                    return new AddDataActivity(connectionSource, database);
                case 92:
                    return new AddNeighbouringCellList(connectionSource, database);
                case 93:
                    return new AddPingDestinationAndParams(connectionSource, database);
                case 94:
                    return new AddPingIpVersion(connectionSource, database);
                case 95:
                    return new AddWifiProviderIpv6Support(connectionSource, database);
                // Version 96 deletes every speed test row instead of adding columns.
                case 96:
                    return new ClearSpeedTestTable(connectionSource, database);
                case 97:
                    return new AddWifiEnabled(connectionSource, database);
                case 98:
                    return new AddContent(connectionSource, database);
                case 99:
                    return new AddContentId(connectionSource, database);
                case 100:
                    return new AddCallId(connectionSource, database);
                case 101:
                    return new AddPhoneCallOpinionScore(connectionSource, database);
                case 102:
                    return new AddDataActivityDurations(connectionSource, database);
                case 103:
                    return new AddAppBytes(connectionSource, database);
                case 104:
                    return new AddCellDataElementIdCount(connectionSource, database);
                default:
                    return new EmptyChange(connectionSource);
            }
        }
    }

    /**
     * Adds a nullable integer element_id_count to the cell data table; with no default, existing
     * rows read it as NULL.
     */
    public static final class AddCellDataElementIdCount extends AddColumnChange {
        private final ConnectionSource connectionSource;

        public AddCellDataElementIdCount(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.connectionSource = connectionSource2;
        }

        @Override
        public void apply() {
            addIntegerField(CellDataEntity.class, "element_id_count", (Integer) null);
        }
    }

    /**
     * Three nullable integers: inbound and outbound app byte counts on cell data and one app byte
     * total on global throughput. Each call probes its own table, so a run that stopped part way
     * only adds what is still missing when repeated.
     */
    public static final class AddAppBytes extends AddColumnChange {
        private final ConnectionSource connectionSource;

        public AddAppBytes(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.connectionSource = connectionSource2;
        }

        @Override
        public void apply() {
            addIntegerField(CellDataEntity.class, "app_bytes_in", (Integer) null);
            addIntegerField(CellDataEntity.class, "app_bytes_out", (Integer) null);
            addIntegerField(GlobalThroughputEntity.class, "bytes_app", (Integer) null);
        }
    }

    /**
     * Five nullable integer duration columns on cell data, one per data activity state named in
     * the suffixes; no default is given, so rows stored earlier hold NULL rather than 0.
     */
    public static final class AddDataActivityDurations extends AddColumnChange {
        private final ConnectionSource connectionSource;

        public AddDataActivityDurations(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.connectionSource = connectionSource2;
        }

        @Override
        public void apply() {
            addIntegerField(CellDataEntity.class, "da_in_millis", (Integer) null);
            addIntegerField(CellDataEntity.class, "da_out_millis", (Integer) null);
            addIntegerField(CellDataEntity.class, "da_inout_millis", (Integer) null);
            addIntegerField(CellDataEntity.class, "da_none_millis", (Integer) null);
            addIntegerField(CellDataEntity.class, "da_dormant_millis", (Integer) null);
        }
    }

    /**
     * Nullable opinion_score on phone call rows; the same column on ping and the other test tables
     * was added by the version 89 step.
     */
    public static final class AddPhoneCallOpinionScore extends AddColumnChange {
        private final ConnectionSource connectionSource;

        public AddPhoneCallOpinionScore(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.connectionSource = connectionSource2;
        }

        @Override
        public void apply() {
            addIntegerField(PhoneCallEntity.class, "opinion_score", (Integer) null);
        }
    }

    /**
     * Adds a nullable text call_id to the eleven record tables that the content and wifiEnabled
     * steps also touch; each table is probed and altered on its own, in the order listed.
     */
    public static final class AddCallId extends AddColumnChange {
        private final ConnectionSource connectionSource;

        public AddCallId(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.connectionSource = connectionSource2;
        }

        @Override
        public void apply() {
            addTextField(CellDataEntity.class, "call_id", (String) null);
            addTextField(GlobalThroughputEntity.class, "call_id", (String) null);
            addTextField(IndoorEntity.class, "call_id", (String) null);
            addTextField(LocationCellEntity.class, "call_id", (String) null);
            addTextField(PhoneCallEntity.class, "call_id", (String) null);
            addTextField(PingEntity.class, "call_id", (String) null);
            addTextField(SpeedTestEntity.class, "call_id", (String) null);
            addTextField(TraceRouteEntity.class, "call_id", (String) null);
            addTextField(VideoEntity.class, "call_id", (String) null);
            addTextField(YoutubeEntity.class, "call_id", (String) null);
            addTextField(WebEntity.class, "call_id", (String) null);
        }
    }

    /**
     * Integer content_id with no default on the same eleven record tables; existing rows read
     * NULL.
     */
    public static final class AddContentId extends AddColumnChange {
        private final ConnectionSource connectionSource;

        public AddContentId(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.connectionSource = connectionSource2;
        }

        @Override
        public void apply() {
            addIntegerField(CellDataEntity.class, "content_id", (Integer) null);
            addIntegerField(GlobalThroughputEntity.class, "content_id", (Integer) null);
            addIntegerField(IndoorEntity.class, "content_id", (Integer) null);
            addIntegerField(LocationCellEntity.class, "content_id", (Integer) null);
            addIntegerField(PhoneCallEntity.class, "content_id", (Integer) null);
            addIntegerField(PingEntity.class, "content_id", (Integer) null);
            addIntegerField(SpeedTestEntity.class, "content_id", (Integer) null);
            addIntegerField(TraceRouteEntity.class, "content_id", (Integer) null);
            addIntegerField(VideoEntity.class, "content_id", (Integer) null);
            addIntegerField(YoutubeEntity.class, "content_id", (Integer) null);
            addIntegerField(WebEntity.class, "content_id", (Integer) null);
        }
    }

    /**
     * Integer content column on each of the eleven record tables, NULL for rows stored before this
     * step.
     */
    public static final class AddContent extends AddColumnChange {
        private final ConnectionSource connectionSource;

        public AddContent(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.connectionSource = connectionSource2;
        }

        @Override
        public void apply() {
            addIntegerField(CellDataEntity.class, "content", (Integer) null);
            addIntegerField(GlobalThroughputEntity.class, "content", (Integer) null);
            addIntegerField(IndoorEntity.class, "content", (Integer) null);
            addIntegerField(LocationCellEntity.class, "content", (Integer) null);
            addIntegerField(PhoneCallEntity.class, "content", (Integer) null);
            addIntegerField(PingEntity.class, "content", (Integer) null);
            addIntegerField(SpeedTestEntity.class, "content", (Integer) null);
            addIntegerField(TraceRouteEntity.class, "content", (Integer) null);
            addIntegerField(VideoEntity.class, "content", (Integer) null);
            addIntegerField(YoutubeEntity.class, "content", (Integer) null);
            addIntegerField(WebEntity.class, "content", (Integer) null);
        }
    }

    /**
     * Integer wifiEnabled column on all eleven record tables; no default is given, so old rows
     * read NULL rather than 0.
     */
    public static final class AddWifiEnabled extends AddColumnChange {
        private final ConnectionSource connectionSource;

        public AddWifiEnabled(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.connectionSource = connectionSource2;
        }

        @Override
        public void apply() {
            addIntegerField(CellDataEntity.class, "wifiEnabled", (Integer) null);
            addIntegerField(GlobalThroughputEntity.class, "wifiEnabled", (Integer) null);
            addIntegerField(IndoorEntity.class, "wifiEnabled", (Integer) null);
            addIntegerField(LocationCellEntity.class, "wifiEnabled", (Integer) null);
            addIntegerField(PhoneCallEntity.class, "wifiEnabled", (Integer) null);
            addIntegerField(PingEntity.class, "wifiEnabled", (Integer) null);
            addIntegerField(SpeedTestEntity.class, "wifiEnabled", (Integer) null);
            addIntegerField(TraceRouteEntity.class, "wifiEnabled", (Integer) null);
            addIntegerField(VideoEntity.class, "wifiEnabled", (Integer) null);
            addIntegerField(YoutubeEntity.class, "wifiEnabled", (Integer) null);
            addIntegerField(WebEntity.class, "wifiEnabled", (Integer) null);
        }
    }

    /**
     * Deletes every row of the speed test table and keeps its schema; it extends AddColumnChange
     * but adds no column.
     */
    public static final class ClearSpeedTestTable extends AddColumnChange {
        private final ConnectionSource connectionSource;

        public ClearSpeedTestTable(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.connectionSource = connectionSource2;
        }

        @Override
        public void apply() {
            try {
                // clearTable declares the checked SQLException; sneakyThrow passes the original
                // exception on, so a failed clear ends apply instead of being swallowed like the
                // drops in other steps.
                TableUtils.clearTable(this.connectionSource, SpeedTestEntity.class);
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }

        /**
         * Rethrows any throwable without declaring it: the cast to the type parameter is erased at
         * runtime, so the original exception object leaves the method, and the RuntimeException
         * return type only lets callers write throw sneakyThrow(th) so the compiler sees the
         * branch end.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Integer hasIpv6Support with DEFAULT 0 on the wifi provider table, so providers stored before
     * this step read 0.
     */
    public static final class AddWifiProviderIpv6Support extends AddColumnChange {
        private final ConnectionSource connectionSource;

        public AddWifiProviderIpv6Support(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.connectionSource = connectionSource2;
        }

        @Override
        public void apply() {
            addIntegerField(WifiProviderEntity.class, "hasIpv6Support", Integer.valueOf(0));
        }
    }

    public static final class AddPingIpVersion extends AddColumnChange {
        private final ConnectionSource connectionSource;

        public AddPingIpVersion(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.connectionSource = connectionSource2;
        }

        @Override
        public void apply() {
            // Existing ping rows get IpVersion.IpV4's integer value as ip_version; the enum value
            // is read when the step runs and written into the clause as DEFAULT followed by that
            // number.
            addIntegerField(PingEntity.class, "ip_version", Integer.valueOf(IpVersion.IpV4.getValue()));
        }
    }

    /**
     * Two nullable text columns on ping; this step keeps no connection source of its own because
     * it never calls TableUtils directly.
     */
    public static final class AddPingDestinationAndParams extends AddColumnChange {
        public AddPingDestinationAndParams(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(PingEntity.class, "destination", (String) null);
            addTextField(PingEntity.class, "ping_params", (String) null);
        }
    }

    /**
     * Text neighbouring_cell_list, NULL by default, on the eleven record tables; the order differs
     * from the call_id step, but each table is handled on its own, so order has no effect on the
     * result.
     */
    public static final class AddNeighbouringCellList extends AddColumnChange {
        public AddNeighbouringCellList(ConnectionSource connectionSource, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(CellDataEntity.class, "neighbouring_cell_list", (String) null);
            addTextField(GlobalThroughputEntity.class, "neighbouring_cell_list", (String) null);
            addTextField(IndoorEntity.class, "neighbouring_cell_list", (String) null);
            addTextField(LocationCellEntity.class, "neighbouring_cell_list", (String) null);
            addTextField(PhoneCallEntity.class, "neighbouring_cell_list", (String) null);
            addTextField(PingEntity.class, "neighbouring_cell_list", (String) null);
            addTextField(SpeedTestEntity.class, "neighbouring_cell_list", (String) null);
            addTextField(TraceRouteEntity.class, "neighbouring_cell_list", (String) null);
            addTextField(VideoEntity.class, "neighbouring_cell_list", (String) null);
            addTextField(WebEntity.class, "neighbouring_cell_list", (String) null);
            addTextField(YoutubeEntity.class, "neighbouring_cell_list", (String) null);
        }
    }

    /**
     * Every record table gets data_activity defaulting to DataActivity.UNKNOWN's integer value, so
     * rows written before this step read as that value rather than NULL.
     */
    public static final class AddDataActivity extends AddColumnChange {
        public AddDataActivity(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(CellDataEntity.class, "data_activity", Integer.valueOf(DataActivity.UNKNOWN.getValue()));
            addIntegerField(GlobalThroughputEntity.class, "data_activity", Integer.valueOf(DataActivity.UNKNOWN.getValue()));
            addIntegerField(IndoorEntity.class, "data_activity", Integer.valueOf(DataActivity.UNKNOWN.getValue()));
            addIntegerField(LocationCellEntity.class, "data_activity", Integer.valueOf(DataActivity.UNKNOWN.getValue()));
            addIntegerField(PhoneCallEntity.class, "data_activity", Integer.valueOf(DataActivity.UNKNOWN.getValue()));
            addIntegerField(PingEntity.class, "data_activity", Integer.valueOf(DataActivity.UNKNOWN.getValue()));
            addIntegerField(SpeedTestEntity.class, "data_activity", Integer.valueOf(DataActivity.UNKNOWN.getValue()));
            addIntegerField(TraceRouteEntity.class, "data_activity", Integer.valueOf(DataActivity.UNKNOWN.getValue()));
            addIntegerField(VideoEntity.class, "data_activity", Integer.valueOf(DataActivity.UNKNOWN.getValue()));
            addIntegerField(WebEntity.class, "data_activity", Integer.valueOf(DataActivity.UNKNOWN.getValue()));
            addIntegerField(YoutubeEntity.class, "data_activity", Integer.valueOf(DataActivity.UNKNOWN.getValue()));
        }
    }

    /**
     * Two integer counters on the KPI usage table; the int literal 0 is boxed to an Integer and
     * rendered as DEFAULT 0.
     */
    public static final class AddKpiUsageEventCounts extends AddColumnChange {
        public AddKpiUsageEventCounts(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(KpiUsageEntity.class, "event_count", 0);
            addIntegerField(KpiUsageEntity.class, "count_analytics_event", 0);
        }
    }

    /**
     * Ping gets origin, defaulting to TestOrigin.Unknown's value, and hostTestId, defaulting to
     * empty text. opinion_score with no default goes to ping and the five other test tables: speed
     * test, trace route, video, web and youtube.
     */
    public static final class AddPingOriginAndOpinionScore extends AddColumnChange {
        public AddPingOriginAndOpinionScore(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(PingEntity.class, "origin", Integer.valueOf(TestOrigin.Unknown.getValue()));
            addTextField(PingEntity.class, "hostTestId", "");
            addIntegerField(PingEntity.class, "opinion_score", (Integer) null);
            addIntegerField(SpeedTestEntity.class, "opinion_score", (Integer) null);
            addIntegerField(TraceRouteEntity.class, "opinion_score", (Integer) null);
            addIntegerField(VideoEntity.class, "opinion_score", (Integer) null);
            addIntegerField(WebEntity.class, "opinion_score", (Integer) null);
            addIntegerField(YoutubeEntity.class, "opinion_score", (Integer) null);
        }
    }

    /**
     * Creates the KPI usage table if missing. Because the create uses the current entity mapping,
     * any later add step finds columns the mapping already has and skips them.
     */
    public static final class CreateKpiUsageTable extends WeplanSdkDatabaseChange {
        public CreateKpiUsageTable(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(KpiUsageEntity.class);
        }
    }

    /**
     * Creates the youtube table if missing; the call_id, content and other later add steps then
     * find or add their columns on it.
     */
    public static final class CreateYoutubeTable extends WeplanSdkDatabaseChange {
        public CreateYoutubeTable(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(YoutubeEntity.class);
        }
    }

    /**
     * Creates the trace route table if missing; an SQLException inside createTable is swallowed.
     */
    public static final class CreateTraceRouteTable extends WeplanSdkDatabaseChange {
        public CreateTraceRouteTable(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(TraceRouteEntity.class);
        }
    }

    /**
     * Three text columns on cell data. Text defaults are quoted, so latest_coverage_on_cell gets
     * DEFAULT '0' as text and the secondary cell list gets DEFAULT '[]', while the primary cell
     * column stays NULL.
     */
    public static final class AddLimitedCoverage extends AddColumnChange {
        public AddLimitedCoverage(ConnectionSource connectionSource, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(CellDataEntity.class, "latest_coverage_on_cell", "0");
            addTextField(CellDataEntity.class, "limited_coverage_primary_cell", (String) null);
            addTextField(CellDataEntity.class, "limited_coverage_secondary_cells", "[]");
        }
    }

    /**
     * Integer validated on the SDK config table with DEFAULT 1, so configuration rows saved before
     * this step read validated = 1.
     */
    public static final class AddSdkConfigValidated extends AddColumnChange {
        public AddSdkConfigValidated(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(SdkConfigEntity.class, "validated", 1);
        }
    }

    /**
     * Version 83 rebuild step that runs one table migration, Version83TableMigration. The Context
     * is kept only to initialise the date utilities, which happens before the migration runs.
     */
    public static final class MigrateTablesSetA extends AddColumnChange {
        private final Context context;
        private final ConnectionSource connectionSource;
        private final SQLiteDatabase database;

        public MigrateTablesSetA(Context context2, ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.context = context2;
            this.connectionSource = connectionSource2;
            this.database = sQLiteDatabase;
        }

        /**
         * The migration objects are created anew on each call, bound to the given connection
         * source and database.
         */
        private List<MigrateTableChange> getChanges(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            return Collections.singletonList(new Version83TableMigration(connectionSource2, sQLiteDatabase));
        }

        @Override
        public void apply() {
            WeplanDateUtils.Companion.init(this.context);
            for (MigrateTableChange migrateTableChange : getChanges(this.connectionSource, this.database)) {
                try {
                    // An exception from a migration is swallowed, so this version step still
                    // completes when the rebuild fails.
                    migrateTableChange.apply();
                } catch (Exception unused) {
                }
            }
        }
    }

    /**
     * Version 82 rebuild step with the same init-then-run flow as MigrateTablesSetA, running
     * Version82TableMigration.
     */
    public static final class MigrateTablesSetB extends AddColumnChange {
        private final Context context;
        private final ConnectionSource connectionSource;
        private final SQLiteDatabase database;

        public MigrateTablesSetB(Context context2, ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.context = context2;
            this.connectionSource = connectionSource2;
            this.database = sQLiteDatabase;
        }

        private List<MigrateTableChange> getChanges(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            return Collections.singletonList(new Version82TableMigration(connectionSource2, sQLiteDatabase));
        }

        @Override
        public void apply() {
            WeplanDateUtils.Companion.init(this.context);
            for (MigrateTableChange migrateTableChange : getChanges(this.connectionSource, this.database)) {
                try {
                    migrateTableChange.apply();
                } catch (Exception unused) {
                }
            }
        }
    }

    /**
     * Start and end neighbouring cell columns on phone calls, both DEFAULT '[]', so old rows hold
     * an empty list in text form.
     */
    public static final class AddPhoneCallNeighbouringCells extends AddColumnChange {
        public AddPhoneCallNeighbouringCells(ConnectionSource connectionSource, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(PhoneCallEntity.class, "neighbouring_cells_start", "[]");
            addTextField(PhoneCallEntity.class, "neighbouring_cells_end", "[]");
        }
    }

    /**
     * Adds call_type with CallType.None's value to seven tables. Cell data and phone call got the
     * column earlier (versions 66 and 65), phone call with CallType.Call as its default instead.
     */
    public static final class AddCallType extends AddColumnChange {
        public AddCallType(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(GlobalThroughputEntity.class, "call_type", Integer.valueOf(CallType.None.getValue()));
            addIntegerField(IndoorEntity.class, "call_type", Integer.valueOf(CallType.None.getValue()));
            addIntegerField(LocationCellEntity.class, "call_type", Integer.valueOf(CallType.None.getValue()));
            addIntegerField(PingEntity.class, "call_type", Integer.valueOf(CallType.None.getValue()));
            addIntegerField(SpeedTestEntity.class, "call_type", Integer.valueOf(CallType.None.getValue()));
            addIntegerField(VideoEntity.class, "call_type", Integer.valueOf(CallType.None.getValue()));
            addIntegerField(WebEntity.class, "call_type", Integer.valueOf(CallType.None.getValue()));
        }
    }

    /**
     * Drops four tables that no entity in this code maps anymore. Each drop has its own try, so
     * one failure does not stop the rest, and ignoreErrors=true also lets a table that does not
     * exist pass.
     */
    public static final class DeleteLegacyKpiClasses extends WeplanSdkDatabaseChange {
        private final ConnectionSource connectionSource;

        public DeleteLegacyKpiClasses(ConnectionSource connectionSource2) {
            super(connectionSource2);
            this.connectionSource = connectionSource2;
        }

        @Override
        public void apply() {
            try {
                TableUtils.dropTable(this.connectionSource, AppCellTrafficEntity.class, true);
            } catch (Exception unused) {
            }
            try {
                TableUtils.dropTable(this.connectionSource, AppUsageEntity.class, true);
            } catch (Exception unused2) {
            }
            try {
                TableUtils.dropTable(this.connectionSource, BatteryStatusEntity.class, true);
            } catch (Exception unused3) {
            }
            try {
                TableUtils.dropTable(this.connectionSource, NetworkDevicesEntity.class, true);
            } catch (Exception unused4) {
            }
        }

        /**
         * Stub classes that only give a table name, so TableUtils.dropTable can build the DROP
         * statement; BaseEntity supplies the annotated field ORMLite needs to build their table
         * configs.
         */
        @DatabaseTable(tableName = "app_cell_traffic")
        private static final class AppCellTrafficEntity extends BaseEntity {
            public AppCellTrafficEntity() {
            }
        }

        @DatabaseTable(tableName = "app_usage")
        private static final class AppUsageEntity extends BaseEntity {
            public AppUsageEntity() {
            }
        }

        @DatabaseTable(tableName = "battery_status")
        private static final class BatteryStatusEntity extends BaseEntity {
            public BatteryStatusEntity() {
            }
        }

        @DatabaseTable(tableName = "network_devices")
        private static final class NetworkDevicesEntity extends BaseEntity {
            public NetworkDevicesEntity() {
            }
        }
    }

    /**
     * Phone calls get data_subscription with no default, unlike the other tables, whose column
     * defaults to 1.
     */
    public static final class AddPhoneCallDataSubscription extends AddColumnChange {
        public AddPhoneCallDataSubscription(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(PhoneCallEntity.class, "data_subscription", (Integer) null);
        }
    }

    public static final class AddNrFrequencyRange extends AddColumnChange {
        public AddNrFrequencyRange(ConnectionSource connectionSource, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource, sQLiteDatabase);
        }

        @Override
        public void apply() {
            // nr_frequency_range on cell data defaults to NrFrequencyRange.Unknown's integer
            // value, read when the step runs.
            addIntegerField(CellDataEntity.class, "nr_frequency_range", Integer.valueOf(NrFrequencyRange.Unknown.getValue()));
        }
    }

    /**
     * Cell data data_subscription with DEFAULT 1, added in a step of its own one version after the
     * other tables.
     */
    public static final class AddCellDataDataSubscription extends AddColumnChange {
        public AddCellDataDataSubscription(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(CellDataEntity.class, "data_subscription", 1);
        }
    }

    /**
     * data_subscription DEFAULT 1 on seven tables; cell data (version 76) and phone call (version
     * 78) get the column in their own steps.
     */
    public static final class AddDataSubscription extends AddColumnChange {
        public AddDataSubscription(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(GlobalThroughputEntity.class, "data_subscription", 1);
            addIntegerField(IndoorEntity.class, "data_subscription", 1);
            addIntegerField(LocationCellEntity.class, "data_subscription", 1);
            addIntegerField(PingEntity.class, "data_subscription", 1);
            addIntegerField(SpeedTestEntity.class, "data_subscription", 1);
            addIntegerField(VideoEntity.class, "data_subscription", 1);
            addIntegerField(WebEntity.class, "data_subscription", 1);
        }
    }

    /**
     * Nullable text cell_fallback on the same seven tables that the trigger and data subscription
     * steps use.
     */
    public static final class AddCellFallback extends AddColumnChange {
        public AddCellFallback(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(GlobalThroughputEntity.class, "cell_fallback", (String) null);
            addTextField(IndoorEntity.class, "cell_fallback", (String) null);
            addTextField(LocationCellEntity.class, "cell_fallback", (String) null);
            addTextField(PingEntity.class, "cell_fallback", (String) null);
            addTextField(SpeedTestEntity.class, "cell_fallback", (String) null);
            addTextField(VideoEntity.class, "cell_fallback", (String) null);
            addTextField(WebEntity.class, "cell_fallback", (String) null);
        }
    }

    /**
     * Text trigger column whose default is TriggerType.Unknown's string value; addTextField wraps
     * it in single quotes, so a value u becomes DEFAULT 'u'.
     */
    public static final class AddTrigger extends AddColumnChange {
        public AddTrigger(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(GlobalThroughputEntity.class, "trigger", TriggerType.Unknown.getValue());
            addTextField(IndoorEntity.class, "trigger", TriggerType.Unknown.getValue());
            addTextField(LocationCellEntity.class, "trigger", TriggerType.Unknown.getValue());
            addTextField(PingEntity.class, "trigger", TriggerType.Unknown.getValue());
            addTextField(SpeedTestEntity.class, "trigger", TriggerType.Unknown.getValue());
            addTextField(VideoEntity.class, "trigger", TriggerType.Unknown.getValue());
            addTextField(WebEntity.class, "trigger", TriggerType.Unknown.getValue());
        }
    }

    /**
     * Text ASN columns with empty-text defaults on cell data and on the wifi provider table; the
     * column is named differently on each table.
     */
    public static final class AddWifiProviderAsn extends AddColumnChange {
        public AddWifiProviderAsn(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(CellDataEntity.class, "wifiProviderAsn", "");
            addTextField(WifiProviderEntity.class, "asn", "");
        }
    }

    /**
     * hostTestId with an empty-text default for speed test, web and video; ping receives the same
     * column later, in version 89.
     */
    public static final class AddHostTestId extends AddColumnChange {
        public AddHostTestId(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(SpeedTestEntity.class, "hostTestId", "");
            addTextField(WebEntity.class, "hostTestId", "");
            addTextField(VideoEntity.class, "hostTestId", "");
        }
    }

    /**
     * Integer origin on web and video rows, defaulting to TestOrigin.Unknown's value, the same
     * default ping gets in version 89.
     */
    public static final class AddWebVideoOrigin extends AddColumnChange {
        public AddWebVideoOrigin(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(WebEntity.class, "origin", Integer.valueOf(TestOrigin.Unknown.getValue()));
            addIntegerField(VideoEntity.class, "origin", Integer.valueOf(TestOrigin.Unknown.getValue()));
        }
    }

    /**
     * Phone call gets two integer columns defaulting to 0 and two nullable text wifi columns for
     * the start and end of the call.
     */
    public static final class AddPhoneCall5gAndWifi extends AddColumnChange {
        public AddPhoneCall5gAndWifi(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(PhoneCallEntity.class, "duration_5g", 0);
            addIntegerField(PhoneCallEntity.class, "average_dbm_nr", 0);
            addTextField(PhoneCallEntity.class, "wifi_start", (String) null);
            addTextField(PhoneCallEntity.class, "wifi_end", (String) null);
        }
    }

    /**
     * bytes_histogram text with DEFAULT '[]' on global throughput.
     */
    public static final class AddBytesHistogram extends AddColumnChange {
        public AddBytesHistogram(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(GlobalThroughputEntity.class, "bytes_histogram", "[]");
        }
    }

    /**
     * Creates the speed test table if missing; version 96 later empties its rows through
     * ClearSpeedTestTable.
     */
    public static final class CreateSpeedTestTable extends WeplanSdkDatabaseChange {
        public CreateSpeedTestTable(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(SpeedTestEntity.class);
        }
    }

    public static final class AddCellDataCallType extends AddColumnChange {
        public AddCellDataCallType(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            // Cell data call_type defaults to CallType.None's value, the same default most other
            // tables receive in version 80.
            addIntegerField(CellDataEntity.class, "call_type", Integer.valueOf(CallType.None.getValue()));
        }
    }

    public static final class AddPhoneCallCallType extends AddColumnChange {
        public AddPhoneCallCallType(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            // Phone call rows default to CallType.Call's value rather than None, so calls stored
            // before this step read as that type.
            addIntegerField(PhoneCallEntity.class, "call_type", Integer.valueOf(CallType.Call.getValue()));
        }
    }

    /**
     * Cell data gets a text list plus an integer has_secondary_cell_data_list, both NULL by
     * default; six other tables get a text secondary_cell_list.
     */
    public static final class AddSecondaryCellList extends AddColumnChange {
        public AddSecondaryCellList(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(CellDataEntity.class, "secondary_cell_data_list", (String) null);
            addIntegerField(CellDataEntity.class, "has_secondary_cell_data_list", (Integer) null);
            addTextField(GlobalThroughputEntity.class, "secondary_cell_list", (String) null);
            addTextField(IndoorEntity.class, "secondary_cell_list", (String) null);
            addTextField(LocationCellEntity.class, "secondary_cell_list", (String) null);
            addTextField(PingEntity.class, "secondary_cell_list", (String) null);
            addTextField(VideoEntity.class, "secondary_cell_list", (String) null);
            addTextField(WebEntity.class, "secondary_cell_list", (String) null);
        }
    }

    /**
     * Creates the web table if missing.
     */
    public static final class CreateWebTable extends WeplanSdkDatabaseChange {
        public CreateWebTable(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(WebEntity.class);
        }
    }

    public static final class AddSignalRanges extends AddColumnChange {
        public AddSignalRanges(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            // The cell dBm range columns take their defaults from SignalRange's default range, its
            // min for the start and its max for the end, read when the step runs; a default range
            // from m to n gives DEFAULT m and DEFAULT n. The four wifi columns have no default.
            SignalRange.Companion companion = SignalRange.Companion;
            addIntegerField(CellDataEntity.class, "cell_dbm_range_start", Integer.valueOf(companion.getDefault().getMin()));
            addIntegerField(CellDataEntity.class, "cell_dbm_range_end", Integer.valueOf(companion.getDefault().getMax()));
            addIntegerField(CellDataEntity.class, "wifi_rssi_range_start", (Integer) null);
            addIntegerField(CellDataEntity.class, "wifi_rssi_range_end", (Integer) null);
            addIntegerField(CellDataEntity.class, "wifi_rssi", (Integer) null);
            addIntegerField(CellDataEntity.class, "wifi_frequency", (Integer) null);
        }
    }

    /**
     * Nullable text wifi_key plus four wifi counters on cell data, each DEFAULT 0.
     */
    public static final class AddWifiKeyAndTraffic extends AddColumnChange {
        public AddWifiKeyAndTraffic(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(CellDataEntity.class, "wifi_key", (String) null);
            addIntegerField(CellDataEntity.class, "wifi_tx_bad", 0);
            addIntegerField(CellDataEntity.class, "wifi_tx_retries", 0);
            addIntegerField(CellDataEntity.class, "wifi_tx_success", 0);
            addIntegerField(CellDataEntity.class, "wifi_rx_success", 0);
        }
    }

    /**
     * Nullable text private_ip on the wifi provider table.
     */
    public static final class AddWifiProviderPrivateIp extends AddColumnChange {
        public AddWifiProviderPrivateIp(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(WifiProviderEntity.class, "private_ip", (String) null);
        }
    }

    /**
     * Two idle-state counters on cell data, each DEFAULT 0.
     */
    public static final class AddIdleStates extends AddColumnChange {
        public AddIdleStates(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(CellDataEntity.class, "idle_state_light", 0);
            addIntegerField(CellDataEntity.class, "idle_state_deep", 0);
        }
    }

    /**
     * Nullable foreground duration and launch count on cell data.
     */
    public static final class AddAppForegroundUsage extends AddColumnChange {
        public AddAppForegroundUsage(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(CellDataEntity.class, "app_foreground_duration", (Integer) null);
            addIntegerField(CellDataEntity.class, "app_launches", (Integer) null);
        }
    }

    /**
     * Drops five tables with the same per-table try and ignoreErrors pattern as
     * DeleteLegacyKpiClasses; a failure on one table still lets the others be attempted.
     */
    public static final class DeleteScreenMobilityAppThroughputActiveSnapshotAndLogInfoTables extends WeplanSdkDatabaseChange {
        private final ConnectionSource connectionSource;

        public DeleteScreenMobilityAppThroughputActiveSnapshotAndLogInfoTables(ConnectionSource connectionSource2) {
            super(connectionSource2);
            this.connectionSource = connectionSource2;
        }

        @Override
        public void apply() {
            try {
                TableUtils.dropTable(this.connectionSource, ScreenUsageEntity.class, true);
            } catch (Exception unused) {
            }
            try {
                TableUtils.dropTable(this.connectionSource, MobilitySnapshotEntity.class, true);
            } catch (Exception unused2) {
            }
            try {
                TableUtils.dropTable(this.connectionSource, AppThroughputEntity.class, true);
            } catch (Exception unused3) {
            }
            try {
                TableUtils.dropTable(this.connectionSource, ActiveSnapshotEntity.class, true);
            } catch (Exception unused4) {
            }
            try {
                TableUtils.dropTable(this.connectionSource, SdkLogInfoEntity.class, true);
            } catch (Exception unused5) {
            }
        }

        /**
         * Table-name-only stubs for the five drops above; none of them is used to read or write
         * rows.
         */
        @DatabaseTable(tableName = "screen_usage")
        private static final class ScreenUsageEntity extends BaseEntity {
            public ScreenUsageEntity() {
            }
        }

        @DatabaseTable(tableName = "mobility")
        private static final class MobilitySnapshotEntity extends BaseEntity {
            public MobilitySnapshotEntity() {
            }
        }

        @DatabaseTable(tableName = "app_throughput")
        private static final class AppThroughputEntity extends BaseEntity {
            public AppThroughputEntity() {
            }
        }

        @DatabaseTable(tableName = "active_snapshot")
        private static final class ActiveSnapshotEntity extends BaseEntity {
            public ActiveSnapshotEntity() {
            }
        }

        @DatabaseTable(tableName = "log_info")
        private static final class SdkLogInfoEntity extends BaseEntity {
            public SdkLogInfoEntity() {
            }
        }
    }

    /**
     * Version 56 rebuild step running Version56TableMigration after the date utilities are
     * initialised; a failure is swallowed like in the other set classes.
     */
    public static final class MigrateTablesSetC extends AddColumnChange {
        private final Context context;
        private final ConnectionSource connectionSource;
        private final SQLiteDatabase database;

        public MigrateTablesSetC(Context context2, ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.context = context2;
            this.connectionSource = connectionSource2;
            this.database = sQLiteDatabase;
        }

        private List<MigrateTableChange> getChanges(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            return Collections.singletonList(new Version56TableMigration(connectionSource2, sQLiteDatabase));
        }

        @Override
        public void apply() {
            WeplanDateUtils.Companion.init(this.context);
            for (MigrateTableChange migrateTableChange : getChanges(this.connectionSource, this.database)) {
                try {
                    migrateTableChange.apply();
                } catch (Exception unused) {
                }
            }
        }
    }

    /**
     * Nullable text process_info on four tables: global throughput, location cell, ping and video.
     */
    public static final class AddProcessInfo extends AddColumnChange {
        public AddProcessInfo(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(GlobalThroughputEntity.class, "process_info", (String) null);
            addTextField(LocationCellEntity.class, "process_info", (String) null);
            addTextField(PingEntity.class, "process_info", (String) null);
            addTextField(VideoEntity.class, "process_info", (String) null);
        }
    }

    public static final class AddCellTimestamp extends AddColumnChange {
        public AddCellTimestamp(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            // Nullable integer cell_timestamp on cell data.
            addIntegerField(CellDataEntity.class, "cell_timestamp", (Integer) null);
        }
    }

    /**
     * Cell data gets carrier_aggregation with no default, channel with DEFAULT -1 and duplex_mode
     * with DuplexMode.Unknown's value; the negative number goes into the statement as is, giving
     * DEFAULT -1, which SQLite accepts.
     */
    public static final class AddCarrierAggregationChannelAndDuplexMode extends AddColumnChange {
        public AddCarrierAggregationChannelAndDuplexMode(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(CellDataEntity.class, "carrier_aggregation", (Integer) null);
            addIntegerField(CellDataEntity.class, "channel", Integer.valueOf(-1));
            addIntegerField(CellDataEntity.class, "duplex_mode", Integer.valueOf(DuplexMode.Unknown.getValue()));
        }
    }

    /**
     * Text subscription id on nine tables; the scan wifi table uses the name subscriptionId while
     * the other eight use subscription_id.
     */
    public static final class AddSubscriptionId extends AddColumnChange {
        public AddSubscriptionId(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(GlobalThroughputEntity.class, "subscription_id", (String) null);
            addTextField(LocationCellEntity.class, "subscription_id", (String) null);
            addTextField(PhoneCallEntity.class, "subscription_id", (String) null);
            addTextField(PingEntity.class, "subscription_id", (String) null);
            addTextField(VideoEntity.class, "subscription_id", (String) null);
            addTextField(CellDataEntity.class, "subscription_id", (String) null);
            addTextField(IndoorEntity.class, "subscription_id", (String) null);
            addTextField(LocationGroupEntity.class, "subscription_id", (String) null);
            addTextField(ScanWifiSnapshotEntity.class, "subscriptionId", (String) null);
        }
    }

    /**
     * Version 51 rebuild step that runs four table migrations in list order; each one is attempted
     * even when an earlier one threw.
     */
    public static final class MigrateTablesSetD extends AddColumnChange {
        private final Context context;
        private final ConnectionSource connectionSource;
        private final SQLiteDatabase database;

        public MigrateTablesSetD(Context context2, ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.context = context2;
            this.connectionSource = connectionSource2;
            this.database = sQLiteDatabase;
        }

        private List<MigrateTableChange> getChanges(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            // Arrays.asList fixes the order first, second, third, fourth; the list and its
            // migration objects are built anew on each apply.
            return Arrays.asList(new MigrateTableChange[]{new Version51FirstTableMigration(connectionSource2, sQLiteDatabase), new Version51SecondTableMigration(connectionSource2, sQLiteDatabase), new Version51ThirdTableMigration(connectionSource2, sQLiteDatabase), new Version51FourthTableMigration(connectionSource2, sQLiteDatabase)});
        }

        @Override
        public void apply() {
            WeplanDateUtils.Companion.init(this.context);
            for (MigrateTableChange migrateTableChange : getChanges(this.connectionSource, this.database)) {
                try {
                    migrateTableChange.apply();
                } catch (Exception unused) {
                }
            }
        }
    }

    /**
     * Creates the video table if missing.
     */
    public static final class CreateVideoTable extends WeplanSdkDatabaseChange {
        public CreateVideoTable(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(VideoEntity.class);
        }
    }

    /**
     * Nullable text data_connectivity and device on the indoor table.
     */
    public static final class AddIndoorConnectivityAndDevice extends AddColumnChange {
        public AddIndoorConnectivityAndDevice(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(IndoorEntity.class, "data_connectivity", (String) null);
            addTextField(IndoorEntity.class, "device", (String) null);
        }
    }

    /**
     * Nullable integer secondary_cell_type and text secondary_cell_signal_strength on cell data.
     */
    public static final class AddSecondaryCellTypeAndSignal extends AddColumnChange {
        public AddSecondaryCellTypeAndSignal(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(CellDataEntity.class, "secondary_cell_type", (Integer) null);
            addTextField(CellDataEntity.class, "secondary_cell_signal_strength", (String) null);
        }
    }

    /**
     * Nullable text service_state on ping and indoor.
     */
    public static final class AddServiceState extends AddColumnChange {
        public AddServiceState(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(PingEntity.class, "service_state", (String) null);
            addTextField(IndoorEntity.class, "service_state", (String) null);
        }
    }

    public static final class AddNrState extends AddColumnChange {
        public AddNrState(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            // nr_state on cell data defaults to NrState.None's integer value.
            addIntegerField(CellDataEntity.class, "nr_state", Integer.valueOf(NrState.None.getValue()));
        }
    }

    /**
     * Coverage columns default to Coverage.COVERAGE_UNKNOWN's value; phone calls get separate
     * start and end columns, the other two tables one column each.
     */
    public static final class AddCoverage extends AddColumnChange {
        public AddCoverage(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(GlobalThroughputEntity.class, "coverage", Integer.valueOf(Coverage.COVERAGE_UNKNOWN.getValue()));
            addIntegerField(IndoorEntity.class, "coverage", Integer.valueOf(Coverage.COVERAGE_UNKNOWN.getValue()));
            addIntegerField(PhoneCallEntity.class, "coverage_start", Integer.valueOf(Coverage.COVERAGE_UNKNOWN.getValue()));
            addIntegerField(PhoneCallEntity.class, "coverage_end", Integer.valueOf(Coverage.COVERAGE_UNKNOWN.getValue()));
        }
    }

    /**
     * Nullable text device on four tables; indoor gets its device column in version 49.
     */
    public static final class AddDevice extends AddColumnChange {
        public AddDevice(ConnectionSource connectionSource, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(LocationCellEntity.class, "device", (String) null);
            addTextField(GlobalThroughputEntity.class, "device", (String) null);
            addTextField(PingEntity.class, "device", (String) null);
            addTextField(PhoneCallEntity.class, "device", (String) null);
        }
    }

    /**
     * Nullable text data_connectivity on location cell, global throughput and ping.
     */
    public static final class AddDataConnectivity extends AddColumnChange {
        public AddDataConnectivity(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(LocationCellEntity.class, "data_connectivity", (String) null);
            addTextField(GlobalThroughputEntity.class, "data_connectivity", (String) null);
            addTextField(PingEntity.class, "data_connectivity", (String) null);
        }
    }

    /**
     * Used by both version 41 and version 48; the later run finds the column and does nothing.
     */
    public static final class AddGlobalThroughputServiceState extends AddColumnChange {
        public AddGlobalThroughputServiceState(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(GlobalThroughputEntity.class, "service_state", (String) null);
        }
    }

    /**
     * Drops the call table; unlike the other drop steps, a failure is rethrown through sneakyThrow
     * and ends apply.
     */
    public static final class RemoveCallDeprecatedClasses extends WeplanSdkDatabaseChange {
        private final ConnectionSource connectionSource;

        public RemoveCallDeprecatedClasses(ConnectionSource connectionSource2) {
            super(connectionSource2);
            this.connectionSource = connectionSource2;
        }

        @Override
        public void apply() {
            try {
                TableUtils.dropTable(this.connectionSource, CallEntity.class, true);
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /**
         * Table-name-only stub so dropTable can address the call table.
         */
        @DatabaseTable(tableName = "call")
        private static final class CallEntity extends BaseEntity {
            public CallEntity() {
            }
        }
    }

    public static final class AddIndoorNeighbouringCells extends AddColumnChange {
        public AddIndoorNeighbouringCells(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            // Indoor neighbouring_cells with DEFAULT '[]', an empty list in text form for old
            // rows.
            addTextField(IndoorEntity.class, "neighbouring_cells", "[]");
        }
    }

    /**
     * Nullable integer connection and text wifi on the location cell table.
     */
    public static final class AddLocationCellConnectionAndWifi extends AddColumnChange {
        public AddLocationCellConnectionAndWifi(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(LocationCellEntity.class, "connection", (Integer) null);
            addTextField(LocationCellEntity.class, "wifi", (String) null);
        }
    }

    public static final class AddLocationCellSecondaryCells extends AddColumnChange {
        public AddLocationCellSecondaryCells(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            // Location cell secondary_cells with DEFAULT '[]'.
            addTextField(LocationCellEntity.class, "secondary_cells", "[]");
        }
    }

    /**
     * Creates the location cell table if missing; versions 37 and 38 then add columns to it.
     */
    public static final class CreateLocationCellTable extends WeplanSdkDatabaseChange {
        public CreateLocationCellTable(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(LocationCellEntity.class);
        }
    }

    public static final class AddCallStatus extends AddColumnChange {
        public AddCallStatus(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            // call_status on cell data defaults to CallStatus.Unknown's integer value.
            addIntegerField(CellDataEntity.class, "call_status", Integer.valueOf(CallStatus.Unknown.getValue()));
        }
    }

    /**
     * Writes the fixed integer and text version defaults shown here onto seven tables, so rows
     * stored before the columns existed read those constants; each table gets the integer column
     * first, then the text one.
     */
    public static final class AddSdkVersion extends AddColumnChange {
        public AddSdkVersion(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(CellDataEntity.class, "sdk_version", 402);
            addTextField(CellDataEntity.class, "sdk_version_name", "4.13.5");
            addIntegerField(GlobalThroughputEntity.class, "sdk_version", 402);
            addTextField(GlobalThroughputEntity.class, "sdk_version_name", "4.13.5");
            addIntegerField(IndoorEntity.class, "sdk_version", 402);
            addTextField(IndoorEntity.class, "sdk_version_name", "4.13.5");
            addIntegerField(LocationGroupEntity.class, "sdk_version", 402);
            addTextField(LocationGroupEntity.class, "sdk_version_name", "4.13.5");
            addIntegerField(PhoneCallEntity.class, "sdk_version", 402);
            addTextField(PhoneCallEntity.class, "sdk_version_name", "4.13.5");
            addIntegerField(PingEntity.class, "sdk_version", 402);
            addTextField(PingEntity.class, "sdk_version_name", "4.13.5");
            addIntegerField(ScanWifiSnapshotEntity.class, "sdk_version", 402);
            addTextField(ScanWifiSnapshotEntity.class, "sdk_version_name", "4.13.5");
        }
    }

    /**
     * Data SIM connection status text on five tables and a voice SIM status on phone call; indoor
     * got its data column one version earlier, in version 32.
     */
    public static final class AddSimConnectionStatus extends AddColumnChange {
        public AddSimConnectionStatus(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addTextField(GlobalThroughputEntity.class, "data_sim_connection_status", (String) null);
            addTextField(LocationGroupEntity.class, "data_sim_connection_status", (String) null);
            addTextField(PhoneCallEntity.class, "voice_sim_connection_status", (String) null);
            addTextField(PingEntity.class, "data_sim_connection_status", (String) null);
            addTextField(ScanWifiSnapshotEntity.class, "data_sim_connection_status", (String) null);
            addTextField(CellDataEntity.class, "data_sim_connection_status", (String) null);
        }
    }

    public static final class AddIndoorSimConnectionStatus extends AddColumnChange {
        public AddIndoorSimConnectionStatus(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            // Nullable text data_sim_connection_status on the indoor table.
            addTextField(IndoorEntity.class, "data_sim_connection_status", (String) null);
        }
    }

    public static final class AddWifiData extends AddColumnChange {
        public AddWifiData(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            // Nullable text wifi_data on cell data.
            addTextField(CellDataEntity.class, "wifi_data", (String) null);
        }
    }

    public static final class AddDataRoaming extends AddColumnChange {
        public AddDataRoaming(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            // data_roaming on cell data defaults to DataRoaming.Unknown's integer value.
            addIntegerField(CellDataEntity.class, "data_roaming", Integer.valueOf(DataRoaming.Unknown.getValue()));
        }
    }

    /**
     * Creates the indoor table if missing.
     */
    public static final class CreateIndoorTable extends WeplanSdkDatabaseChange {
        public CreateIndoorTable(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(IndoorEntity.class);
        }
    }

    /**
     * Ping gets nullable integer screen and call state columns and a nullable text
     * mobility_status.
     */
    public static final class AddPingScreenCallAndMobility extends AddColumnChange {
        public AddPingScreenCallAndMobility(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(PingEntity.class, "screen_state", (Integer) null);
            addIntegerField(PingEntity.class, "call_state", (Integer) null);
            addTextField(PingEntity.class, "mobility_status", (String) null);
        }
    }

    /**
     * Phone call gets a nullable integer offhook_time and nullable text mobility snapshots for
     * call start and end.
     */
    public static final class AddPhoneCallOffhookAndMobility extends AddColumnChange {
        public AddPhoneCallOffhookAndMobility(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        @Override
        public void apply() {
            addIntegerField(PhoneCallEntity.class, "offhook_time", (Integer) null);
            addTextField(PhoneCallEntity.class, "mobility_start", (String) null);
            addTextField(PhoneCallEntity.class, "mobility_end", (String) null);
        }
    }

    /**
     * Adds three nullable text columns to global throughput through one helper each, in the order
     * session stats, mobility, foreground package; the column names are used exactly as written.
     */
    public static final class AddGlobalThroughputExtraInfo extends AddColumnChange {
        public AddGlobalThroughputExtraInfo(ConnectionSource connectionSource, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource, sQLiteDatabase);
        }

        private void addForegroundPackageName() {
            addTextField(GlobalThroughputEntity.class, "foreground_package_name", (String) null);
        }

        private void addMobility() {
            addTextField(GlobalThroughputEntity.class, "mobility", (String) null);
        }

        private void addSessionStats() {
            addTextField(GlobalThroughputEntity.class, "sesion_stats", (String) null);
        }

        @Override
        public void apply() {
            addSessionStats();
            addMobility();
            addForegroundPackageName();
        }
    }

    /**
     * Nullable text mobility on the location group table.
     */
    public static final class AddLocationGroupMobility extends AddColumnChange {
        public AddLocationGroupMobility(ConnectionSource connectionSource, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource, sQLiteDatabase);
        }

        private void addMobility() {
            addTextField(LocationGroupEntity.class, "mobility", (String) null);
        }

        @Override
        public void apply() {
            addMobility();
        }
    }

    /**
     * Scan wifi gets mobility defaulting to MobilityStatus.UNKNOWN's text value, quoted by
     * addTextField, and total_wifi with DEFAULT 0.
     */
    public static final class AddScanWifiMobilityAndTotalWifi extends AddColumnChange {
        public AddScanWifiMobilityAndTotalWifi(ConnectionSource connectionSource, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource, sQLiteDatabase);
        }

        private void addMobility() {
            addTextField(ScanWifiSnapshotEntity.class, "mobility", MobilityStatus.UNKNOWN.getValue());
        }

        private void addTotalWifi() {
            addIntegerField(ScanWifiSnapshotEntity.class, "total_wifi", Integer.valueOf(0));
        }

        @Override
        public void apply() {
            addMobility();
            addTotalWifi();
        }
    }

    /**
     * Creates the phone call table if missing.
     */
    public static final class CreatePhoneCallTable extends WeplanSdkDatabaseChange {
        public CreatePhoneCallTable(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(PhoneCallEntity.class);
        }
    }

    /**
     * Creates the global throughput table if missing.
     */
    public static final class CreateGlobalThroughputTable extends WeplanSdkDatabaseChange {
        public CreateGlobalThroughputTable(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(GlobalThroughputEntity.class);
        }
    }

    /**
     * Reached by version 15; the same create as version 14, so it only acts when the earlier
     * create did not leave a table behind.
     */
    public static final class CreateLocationGroupTable extends WeplanSdkDatabaseChange {
        public CreateLocationGroupTable(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(LocationGroupEntity.class);
        }
    }

    /**
     * Reached by version 14; creates the location group table if it is missing.
     */
    public static final class CreateLocationGroupTableAgain extends WeplanSdkDatabaseChange {
        public CreateLocationGroupTableAgain(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(LocationGroupEntity.class);
        }
    }

    /**
     * Creates the scan wifi snapshot table if missing.
     */
    public static final class CreateScanWifiSnapshotTable extends WeplanSdkDatabaseChange {
        public CreateScanWifiSnapshotTable(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(ScanWifiSnapshotEntity.class);
        }
    }

    /**
     * Adds range columns to the wifi provider and cell data tables and deletes every stored wifi
     * provider row; cell data rows are kept.
     */
    public static final class ResetWifiProviderRanges extends AddColumnChange {
        private final ConnectionSource connectionSource;

        public ResetWifiProviderRanges(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
            this.connectionSource = connectionSource2;
        }

        private void addCellDataProviderRanges() {
            addTextField(CellDataEntity.class, "provider_range_start", (String) null);
            addTextField(CellDataEntity.class, "provider_range_end", (String) null);
        }

        // Adds the range columns to the wifi provider table and empties it
        private int addWifiProviderRanges() {
            try {
                addTextField(WifiProviderEntity.class, "range_start", (String) null);
                addTextField(WifiProviderEntity.class, "range_end", (String) null);
                // clearTable runs even when both columns already existed, so applying this step
                // again still empties the provider table; the deleted row count is returned to
                // apply, which does not use it.
                return TableUtils.clearTable(this.connectionSource, WifiProviderEntity.class);
            } catch (Throwable th) {
                throw sneakyThrow(th);
            }
        }

        @Override
        public void apply() {
            // Provider table first: if adding its columns or clearing it fails, the exception
            // leaves apply and the cell data columns are not added.
            addWifiProviderRanges();
            addCellDataProviderRanges();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Integer first_timestamp and reconnection on cell data, both DEFAULT 0.
     */
    public static final class AddFirstTimestampAndReconnection extends AddColumnChange {
        public AddFirstTimestampAndReconnection(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        private void addFirstTimestamp() {
            addIntegerField(CellDataEntity.class, "first_timestamp", Integer.valueOf(0));
        }

        private void addReconnection() {
            addIntegerField(CellDataEntity.class, "reconnection", Integer.valueOf(0));
        }

        @Override
        public void apply() {
            addFirstTimestamp();
            addReconnection();
        }
    }

    /**
     * Creates the ping table if missing.
     */
    public static final class CreatePingTable extends WeplanSdkDatabaseChange {
        public CreatePingTable(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(PingEntity.class);
        }
    }

    /**
     * Nullable text wifi_bssid on the wifi provider table and provider_ip_range on cell data.
     */
    public static final class AddWifiBssidAndProviderIpRange extends AddColumnChange {
        public AddWifiBssidAndProviderIpRange(ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2, sQLiteDatabase);
        }

        private void addWifiBssid() {
            addTextField(WifiProviderEntity.class, "wifi_bssid", (String) null);
        }

        private void addProviderIpRange() {
            addTextField(CellDataEntity.class, "provider_ip_range", (String) null);
        }

        @Override
        public void apply() {
            addWifiBssid();
            addProviderIpRange();
        }
    }

    /**
     * Copies the single account row of this database into the user module's store, then drops the
     * account and access token tables whether or not a row was read.
     */
    public static final class MigrateAccountDataToUserModule extends WeplanSdkDatabaseChange {
        private final Context context;
        private final ConnectionSource connectionSource;
        private final SQLiteDatabase database;

        public MigrateAccountDataToUserModule(Context context2, ConnectionSource connectionSource2, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource2);
            this.context = context2;
            this.connectionSource = connectionSource2;
            this.database = sQLiteDatabase;
        }

        /**
         * Reads the first account_info row into an AccountData, or returns null when the table is
         * empty or missing or any read throws; the Exception handler turns those failures into the
         * null result after closing the cursor.
         */
        private AccountInfo readAccountInfo(SQLiteDatabase sQLiteDatabase) {
            AccountData accountData = null;
            Cursor cursor = null;
            try {
                cursor = sQLiteDatabase.rawQuery("SELECT * FROM `account_info` LIMIT 1", null);
                if (cursor != null) {
                    // With no rows, moveToFirst leaves the cursor before the first row, so the
                    // following getInt throws and the Exception handler returns null.
                    cursor.moveToFirst();
                    int i = cursor.getInt(cursor.getColumnIndex("id_weplan_account"));
                    int i2 = cursor.getInt(cursor.getColumnIndex("id_relation_line_plan"));
                    long j = cursor.getLong(cursor.getColumnIndex("creation_timestamp"));
                    // Argument order: creation timestamp first, then the account id and the
                    // relation line plan id.
                    accountData = new AccountData(j, i, i2);
                }
                if (cursor == null) {
                    return accountData;
                }
            } catch (Exception unused) {
                // A null cursor returns at once; otherwise control drops to the close below and
                // returns accountData, which is still null when the read failed.
                if (cursor == null) {
                    return accountData;
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
            cursor.close();
            return accountData;
        }

        @Override
        public void apply() {
            AccountInfo readAccountInfo = readAccountInfo(this.database);
            // Nothing is saved when no row could be read; the drops below run either way.
            if (readAccountInfo != null) {
                // The ids come back from AccountInfo as strings and are parsed to int for
                // saveAccountData, which also takes the creation date.
                new UserDatabaseChange.AccountDataChange(this.context).saveAccountData(readAccountInfo.getCreationDate(), Integer.parseInt(readAccountInfo.getWeplanAccountId()), Integer.parseInt(readAccountInfo.getRelationLinePlanId()));
            }
            // Each drop is tried on its own with ignoreErrors=true, so a missing table or a failed
            // first drop does not block the second.
            try {
                TableUtils.dropTable(this.connectionSource, AccountInfoEntity.class, true);
            } catch (Exception unused) {
            }
            try {
                TableUtils.dropTable(this.connectionSource, AccessTokenEntity.class, true);
            } catch (Exception unused2) {
            }
        }

        /**
         * Table-name-only stubs so dropTable can address the two account tables.
         */
        @DatabaseTable(tableName = "account_info")
        private static final class AccountInfoEntity extends BaseEntity {
            public AccountInfoEntity() {
            }
        }

        @DatabaseTable(tableName = "access_token")
        private static final class AccessTokenEntity extends BaseEntity {
            public AccessTokenEntity() {
            }
        }
    }

    /**
     * Creates the cell identity table if missing.
     */
    public static final class CreateCellIdentityTable extends WeplanSdkDatabaseChange {
        public CreateCellIdentityTable(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(CellIdentityEntity.class);
        }
    }

    /**
     * Creates the SDK preference table if missing.
     */
    public static final class CreateSdkPreferenceTable extends WeplanSdkDatabaseChange {
        public CreateSdkPreferenceTable(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
            createTable(SdkPreferenceEntity.class);
        }
    }

    /**
     * Step that changes nothing; used for the explicit no-op versions and for every version
     * getChange has no case for.
     */
    public static final class EmptyChange extends WeplanSdkDatabaseChange {
        public EmptyChange(ConnectionSource connectionSource) {
            super(connectionSource);
        }

        @Override
        public void apply() {
        }
    }

    /**
     * Base for steps that add columns: it keeps the raw database for the hasColumn probe and runs
     * the ALTER statement through the entity's DAO, so each add is skipped when the column is
     * already there.
     */
    public static abstract class AddColumnChange extends WeplanSdkDatabaseChange {
        private final SQLiteDatabase database;

        // Adds the column only when the table does not have it yet
        private void addColumn(Class cls, String str, String str2, String str3) {
            try {
                if (!hasColumn(this.database, cls, str)) {
                    // Builds ALTER TABLE <table> ADD COLUMN <name> <type> <default>; e.g.
                    // addIntegerField(CellDataEntity.class, "channel", -1) gives ... ADD COLUMN
                    // channel INTEGER DEFAULT -1, while a null default leaves a trailing space
                    // with no clause and SQLite fills existing rows with NULL.
                    getBaseDao(cls).executeRawNoArgs("ALTER TABLE " + TableNameUtils.getTableName(cls) + " ADD COLUMN " + str + " " + str2 + " " + defaultValueClause(str3));
                }
            } catch (Throwable th) {
                // Any failure, including a missing table (hasColumn reports false and the ALTER
                // then fails), is rethrown as the original exception to the caller of apply.
                throw sneakyThrow(th);
            }
        }

        protected final void addIntegerField(Class cls, String str, Integer num) {
            // Integer defaults are written as their decimal text, so 0 becomes DEFAULT 0; null
            // means no DEFAULT clause.
            addColumn(cls, str, "INTEGER", num == null ? null : num.toString());
        }

        protected final void addTextField(Class cls, String str, String str2) {
            // Text defaults are wrapped in single quotes as given, so "[]" becomes DEFAULT '[]';
            // the value goes in without escaping, so it must not contain a single quote.
            addColumn(cls, str, "TEXT", str2 == null ? null : "'" + str2 + "'");
        }

        /**
         * Returns "DEFAULT " followed by the prepared literal, or an empty string when there is no
         * default.
         */
        private String defaultValueClause(String str) {
            if (str != null) {
                String defaultClause = "DEFAULT " + str;
                if (defaultClause != null) {
                    return defaultClause;
                }
            }
            return "";
        }

        public AddColumnChange(ConnectionSource connectionSource, SQLiteDatabase sQLiteDatabase) {
            super(connectionSource);
            this.database = sQLiteDatabase;
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Base for rebuilding one entity's table. Subclasses supply toEntity to read a legacy row into
     * LegacyEntityData, plus a producer of new entity instances; apply renames, recreates and
     * refills the table.
     */
    public static abstract class MigrateTableChange extends WeplanSdkDatabaseChange {
        private final SQLiteDatabase database;
        /**
         * Called once in the constructor to learn the entity class and once per copied row; it
         * must return a new instance of the same class each time, and that instance is cast to
         * SyncableEntity during the copy.
         */
        private final Producer createEntityInstance;
        /**
         * Derived from the producer's first instance; it selects both the table being rebuilt and
         * the DAO used to write it.
         */
        private final Class entityClass;

        @Override
        public final void apply() {
            migrateTable(this.database);
        }

        /**
         * Reads every row of the named table through toEntity, skipping rows mapped to null. A
         * query or read failure ends the scan and returns the rows gathered so far, e.g. an empty
         * list when the _old table does not exist; the cursor is closed on every path.
         */
        private List<LegacyEntityData> getOldData(String str) {
            ArrayList<LegacyEntityData> list = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = this.database.rawQuery("SELECT * FROM `" + str + "`", null);
                if (cursor != null && cursor.moveToFirst()) {
                    // isLast is checked before moveToNext, so the loop stops on the last row
                    // without stepping past the end; a table with no rows never enters the loop
                    // because moveToFirst is false.
                    do {
                        LegacyEntityData oldEntity = toEntity(cursor);
                        if (oldEntity != null) {
                            list.add(oldEntity);
                        }
                    } while (!cursor.isLast() && cursor.moveToNext());
                }
            } catch (Exception unused) {
                if (cursor == null) {
                    return list;
                }
                cursor.close();
                return list;
            } catch (Throwable th) {
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
            if (cursor == null) {
                return list;
            }
            cursor.close();
            return list;
        }

        /**
         * Appends _old to the entity's table name, so a table t becomes t_old; the same name is
         * used to rename, read and drop.
         */
        private String getOldTableName(Class cls) {
            return TableNameUtils.getTableName(cls) + "_old";
        }

        // Renames the current table, recreates it and copies the old rows into the new one
        private void migrateTable(SQLiteDatabase sQLiteDatabase) {
            try {
                String tableName = TableNameUtils.getTableName(this.entityClass);
                String oldTableName = getOldTableName(this.entityClass);
                try {
                    // A rename failure is ignored, e.g. when there is no current table to rename;
                    // the rows are then read from whatever _old table exists, or none at all.
                    sQLiteDatabase.execSQL("ALTER TABLE " + tableName + " RENAME TO " + oldTableName);
                } catch (Exception unused) {
                }
                // Recreates the table under its original name from the current entity mapping, so
                // the copied rows land in the new schema.
                createTable(this.entityClass);
                BaseDaoImpl baseDao = getBaseDao(this.entityClass);
                // The copy and the drop of the old table run inside one ORMLite batch task on the
                // entity's DAO.
                baseDao.callBatchTasks(() -> copyOldData(this, baseDao, sQLiteDatabase, oldTableName, tableName));
            } catch (Throwable th) {
                // Failures outside the swallowed rename, such as getting the DAO or the batch task
                // itself, leave apply as the original exception.
                throw sneakyThrow(th);
            }
        }

        /**
         * For each legacy row, builds a new entity, fills it from the row and saves it with
         * createOrUpdate, which updates instead of inserting when the entity's id already exists.
         * A row that throws is skipped, and the old table is dropped after the loop whatever the
         * per-row outcomes were.
         */
        private static Void copyOldData(MigrateTableChange migrateTableChange, BaseDaoImpl baseDaoImpl, SQLiteDatabase sQLiteDatabase, String str, String str2) {
            for (LegacyEntityData oldEntity : migrateTableChange.getOldData(migrateTableChange.getOldTableName(migrateTableChange.entityClass))) {
                try {
                    Object invoke = migrateTableChange.createEntityInstance.invoke();
                    SyncableEntity syncableEntity = (SyncableEntity) invoke;
                    // Setter order: SDK version fields first, then the common fields keyed by the
                    // row's subscription id, then the entity-specific data.
                    syncableEntity.setSdkInfo(oldEntity.getSdkVersion(), oldEntity.getSdkVersionName());
                    syncableEntity.setCommonInfo(oldEntity.getSubscriptionId(), oldEntity);
                    syncableEntity.setCustomData(oldEntity);
                    baseDaoImpl.createOrUpdate(invoke);
                } catch (Exception unused) {
                }
            }
            try {
                // A failed drop, such as a missing old table, is ignored.
                sQLiteDatabase.execSQL("DROP TABLE " + str);
            } catch (Exception unused2) {
            }
            return null;
        }

        /**
         * Invokes the producer at once, so the entity must be constructible when the step object
         * is built, before apply runs.
         */
        public MigrateTableChange(ConnectionSource connectionSource, SQLiteDatabase sQLiteDatabase, Producer createEntityInstance) {
            super(connectionSource);
            this.database = sQLiteDatabase;
            this.createEntityInstance = createEntityInstance;
            this.entityClass = createEntityInstance.invoke().getClass();
        }

        /**
         * Maps the cursor's current row to legacy data, or returns null to skip that row;
         * getOldData moves the cursor, so an implementation that also moved or closed it would
         * change which rows are read.
         */
        public abstract LegacyEntityData toEntity(Cursor cursor);

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Gives the table-name stubs the annotated _id field ORMLite needs to build a table config;
     * the stubs are only used to name tables for dropping.
     */
    public static abstract class BaseEntity {
        /**
         * Generated integer key stored as _id; allowGeneratedIdInsert also lets a row be inserted
         * with an explicit id.
         */
        @DatabaseField(allowGeneratedIdInsert = true, columnName = "_id", generatedId = true)
        private int id;
    }
}
