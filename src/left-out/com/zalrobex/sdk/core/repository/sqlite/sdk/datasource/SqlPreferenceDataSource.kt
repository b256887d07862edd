/*
 * Stores SDK preferences as string values in rows found by their key column, and converts them to
 * and from strings, booleans and longs. Database work runs inside doAsync while the caller blocks
 * on a latch for at most three seconds, so each public method returns synchronously. A save first
 * reads the current row for the key, or a new entity when none is found, then writes the updated
 * entity.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SdkPreferenceEntity
import com.zalrobex.utils.async.doAsync
import com.zalrobex.weplansdk.SdkPreferences

import java.sql.SQLException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal class SqlPreferenceDataSource(context: Context) :
    SdkDataOrmLiteBasicDataSource<SdkPreferenceEntity>(context, SdkPreferenceEntity::class.java),
    SdkPreferences {

    override fun getStringPreference(key: String, default: String): String {
        return getPreference(key).value ?: default
    }

    override fun getBooleanPreference(key: String, defaultValue: Boolean): Boolean {
        // toBoolean yields true only for "true" in any letter case, so any other stored text reads
        // back as false.
        return getPreference(key).value?.toBoolean() ?: defaultValue
    }

    override fun getLongPreference(key: String, defaultValue: Long): Long {
        return getPreference(key).value?.toLong() ?: defaultValue
    }

    override fun saveStringPreference(key: String, value: String) {
        savePreference(key, value)
    }

    override fun saveBooleanPreference(key: String, value: Boolean) {
        savePreference(key, value)
    }

    override fun saveLongPreference(key: String, value: Long) {
        savePreference(key, value)
    }

    private fun savePreference(key: String, value: Any) {
        val sdkPreference = getPreference(key)
        // Values are stored through toString, so 42 becomes "42" and true becomes "true", which
        // the typed getters parse back.
        sdkPreference.update(value.toString())
        saveBlocking(sdkPreference)
    }

    private fun getPreference(key: String): SdkPreferenceEntity {
        var sdkPreferenceEntity: SdkPreferenceEntity? = null
        val countDownLatch = CountDownLatch(1)
        doAsync {
            // A missing row or an SQLException leaves a new entity for the key, and the latch is
            // counted down either way so the wait ends early.
            try {
                sdkPreferenceEntity =
                    getDao().queryBuilder().where().eq("key", key).queryForFirst()
                        ?: createDefaultPreference(key)
            } catch (ex: SQLException) {
            }
            countDownLatch.countDown()
        }
        try {
            // Returns after the query or after three seconds; on timeout the variable may still be
            // null, and a default entity is returned.
            countDownLatch.await(3, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt()
        }
        return sdkPreferenceEntity ?: createDefaultPreference(key)
    }

    private fun saveBlocking(preference: SdkPreferenceEntity) {
        val countDownLatch = CountDownLatch(1)
        doAsync {
            saveRaw(preference)
            countDownLatch.countDown()
        }
        try {
            // The caller continues once saveRaw finishes or after three seconds, whichever comes
            // first.
            countDownLatch.await(3, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    private fun createDefaultPreference(key: String): SdkPreferenceEntity {
        return SdkPreferenceEntity().invoke(key)
    }
}
