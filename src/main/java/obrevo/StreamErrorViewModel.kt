package obrevo

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.coroutines.createFlow
import com.drareza.crash.StreamErrorReporter
import dagger.hilt.android.lifecycle.HiltViewModel
import db.StreamErrorAck
import db.StreamErrorAckDao
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import store.StreamErrorAckStore

/**
 * Collection keeps running for 5 seconds after the last subscriber leaves, so brief gaps such as
 * configuration changes do not restart the query. It starts empty.
 */
@HiltViewModel
class StreamErrorViewModel @Inject constructor(
  val streamErrorReporter: StreamErrorReporter,
  streamErrorAckStore: StreamErrorAckStore
) : ViewModel() {
  // Re-queried whenever the stream_error_ack table changes.
  val errorAcks: StateFlow<List<StreamErrorAck>> =
    createFlow(streamErrorAckStore.dao.db, false, arrayOf("stream_error_ack")) { connection ->
      StreamErrorAckDao.readAll(connection)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())
}
