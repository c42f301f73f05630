/*
 * Exposes the stored stream error acknowledgements to the fault screen as a StateFlow that is read
 * once from the DAO.
 */
package obrevo

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drareza.crash.StreamErrorReporter
import dagger.hilt.android.lifecycle.HiltViewModel
import app.cache.room.StreamErrorRecord as StreamErrorAck
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import store.StreamErrorAckStore

/**
 * WhileSubscribed(5000) keeps the loaded list for five seconds after the last collector stops, so
 * a quick configuration change reuses it, while a later return re-runs getLatest.
 */
@HiltViewModel
class StreamErrorViewModel @Inject constructor(
  val streamErrorReporter: StreamErrorReporter,
  streamErrorAckStore: StreamErrorAckStore
) : ViewModel() {
  // The latest stream_error_ack rows, read when the screen starts collecting.
  val errorAcks: StateFlow<List<StreamErrorAck>> =
    flow { emit(streamErrorAckStore.dao.getLatest()) }
      .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())
}
