/*
 * Reads and writes WiFi provider rows keyed by BSSID, and its lookups return the newest row by
 * descending _id. Rows stored under UNKNOWN_WIFI_BSSID are found by private IP instead, and they
 * are the only rows deleteExpired removes. Every query and delete turns an SQLException into null,
 * an empty list or no action.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WifiProviderEntity
import com.zalrobex.utils.date.WeplanDateUtils
import com.zalrobex.weplansdk.WifiProvider
import com.zalrobex.weplansdk.WifiProviderDataSource

import java.sql.SQLException

internal class SqliteWifiProviderDataSource(context: Context) :
    SdkDataOrmLiteBasicDataSource<WifiProviderEntity>(context, WifiProviderEntity::class.java),
    WifiProviderDataSource {

    override fun getByBssid(bssid: String): WifiProvider? {
        return try {
            // Descending _id makes queryForFirst return the latest matching row.
            getDao().queryBuilder().orderBy("_id", false)
                .where()
                .eq("wifi_bssid", bssid)
                .queryForFirst()
        } catch (e: SQLException) {
            null
        }
    }

    override fun getUnknownWifiProviderByIp(ip: String): WifiProvider? {
        return try {
            getDao().queryBuilder().orderBy("_id", false)
                .where()
                .eq("private_ip", ip)
                .and()
                .eq("wifi_bssid", UNKNOWN_WIFI_BSSID)
                .queryForFirst()
        } catch (e: SQLException) {
            null
        }
    }

    override fun save(data: WifiProvider) {
        saveRaw(WifiProviderEntity().invoke(data))
    }

    override fun deleteAll() {
        try {
            getDao().deleteBuilder().delete()
        } catch (e: SQLException) {
        }
    }

    override fun deleteExpired() {
        try {
            // Uses a strict less-than: with now at 2000, a row expiring at 1000 is removed and one
            // expiring at 2000 is kept; rows with any other BSSID stay whatever their expiry.
            getDao().deleteBuilder().also {
                it.where()
                    .eq("wifi_bssid", UNKNOWN_WIFI_BSSID)
                    .and()
                    .lt("expires_at", WeplanDateUtils.nowMillis())
            }.delete()
        } catch (e: SQLException) {
        }
    }

    fun getAll(): List<WifiProvider> {
        return try {
            // Newest first; an SQLException yields an empty list rather than an error.
            getDao().queryBuilder().orderBy("_id", false).query()
        } catch (e: SQLException) {
            emptyList()
        }
    }

    companion object {
        private const val UNKNOWN_WIFI_BSSID = "02:00:00:00:00:00"
    }
}
