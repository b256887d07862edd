/*
 * Writes a user's opinion score onto stored measurement rows, either on the latest phone call or
 * on every row that matches a host id across the data source types. Each method reads a row,
 * changes it with updateOpinionScore and writes it back through the same data source, all inside
 * doAsync.
 */
package com.zalrobex.sdk.core.repository.sqlite.score

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.score.datasource.BaseOpinionScoreDataSource
import com.zalrobex.sdk.core.repository.sqlite.score.datasource.DefaultOpinionScoreDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PhoneCallEntity
import com.zalrobex.utils.async.doAsync
import com.zalrobex.weplansdk.DataSourceType
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.OpinionScoreDataSource

class DefaultScoreRepository(private val context: Context) {

    fun updateLastCallScore(opinionScore: OpinionScore) {
        doAsync {
            var pingDS: DefaultOpinionScoreDataSource<PhoneCallEntity> = BaseOpinionScoreDataSource.PhoneCall(context)
            // Only the most recent call row is changed; with no rows, nothing is written.
            pingDS.getLast()?.apply {
                this.updateOpinionScore(opinionScore)
                pingDS.update(this)
            }

        }
    }

    fun updateScore(hostId: String, opinionScore: OpinionScore) {
        doAsync {
            // Each enum value is tried in turn, and every data source that has a row for the host
            // id gets that row updated.
            DataSourceType.values().forEach {

                getDataSource(it)?.let {
                    it.getByHostId(hostId)?.apply {
                        this.updateOpinionScore(opinionScore)
                        it.update(this)
                    }
                }
            }
        }
    }

    private fun getDataSource(type: DataSourceType): OpinionScoreDataSource? {
        // Used as an expression, so the when must cover every DataSourceType and a new value needs
        // a branch here; the eight grouped types all resolve to the Ping data source.
        return when(type) {
            DataSourceType.LocationGroup,
            DataSourceType.ScanWifi,
            DataSourceType.CellData,
            DataSourceType.GlobalThrouhput,
            DataSourceType.Indoor,
            DataSourceType.LocationCell,
            DataSourceType.PhoneCall,
            DataSourceType.Ping -> BaseOpinionScoreDataSource.Ping(context)
            DataSourceType.Video -> BaseOpinionScoreDataSource.Video(context)
            DataSourceType.Youtube -> BaseOpinionScoreDataSource.Youtube(context)
            DataSourceType.TraceRoute -> BaseOpinionScoreDataSource.TraceRoute(context)
            DataSourceType.WebAnalysis -> BaseOpinionScoreDataSource.Web(context)
            DataSourceType.SpeedTest -> BaseOpinionScoreDataSource.SpeedTest(context)
        }
    }
}
