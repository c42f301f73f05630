/*
 * Stores one row per stream error upload, combining the report's device and stream fields with the
 * HTTP outcome, and returns the id that the DAO gives back.
 */
package app.playback

import dao.StreamErrorAckDao
import app.cache.room.StreamErrorRecord
import com.drareza.data.model.AcsStreamErrorReport
import com.drareza.data.model.StreamErrorUploadResult

internal class StreamErrorReporter2(
    private val reportStore: StreamErrorAckDao,
    private val suppressStore: StreamFaultSuppressStore
) {
    suspend fun uploadReport(
        report: AcsStreamErrorReport,
        result: StreamErrorUploadResult
    ): Long {
        val resp = result.response
        // A null response counts as failure whatever the HTTP status, so ok is true only when a
        // response exists and reports success.
        val ok = resp != null && resp.success
        val id = reportStore.recordReport(
            StreamErrorRecord(
                0L,
                System.currentTimeMillis(),
                report.deviceKey,
                report.accountNumber,
                report.streamId,
                report.streamType,
                report.streamTitle,
                report.deviceType,
                report.deviceModel,
                report.whatHappened,
                report.crashType,
                result.httpStatus,
                ok,
                if (resp != null) resp.received else null,
                if (resp != null) resp.stored else null,
                if (resp != null) resp.suppressed else null,
                if (resp != null) resp.message else null,
                if (resp != null) resp.suppressSeconds else null,
                if (resp != null) resp.suppressUntil else null,
                result.rawBody,
                result.errorMessage
            )
        )
        return id
    }
}
