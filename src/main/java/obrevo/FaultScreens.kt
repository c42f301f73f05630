/*
 * A debug screen shows the content fault modal centred over a dimmed area, with a bottom sheet
 * listing stored stream error acknowledgements. FaultModal collects the view model's errorAcks
 * flow and passes the list down to FaultLog. FaultLog draws one TimestampPreview per record, which
 * formats the record's reportedAtMs and hands it to AckDetails to lay out as label and value rows.
 * Data only flows downward from the view model, and nothing is written back.
 */
package obrevo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.cache.room.StreamErrorRecord as StreamErrorAck
import modal.ContentFaultModal
import theme.AppColors

/**
 * Debug preview of the content fault modal above the list of acknowledged stream errors.
 */
@Composable
fun FaultModal(
  onBack: () -> Unit,
  onDismiss: () -> Unit = onBack,
  viewModel: StreamErrorViewModel = hiltViewModel()
) {
  // Until the DAO read finishes this holds the flow's initial empty list, so the sheet first shows
  // "No reports yet" and recomposes once the rows arrive.
  val errorAcks by viewModel.errorAcks.collectAsState()
  Column(modifier = Modifier.fillMaxSize().background(Color(0xFF0A0A0A))) {
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
      IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
      }
      Text(
        "Content fault modal \u2014 debug preview",
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold
      )
    }
    // weight(1f) gives this box all the height left after the header row and the bottom sheet, so
    // the modal area shrinks as more reports are listed.
    Box(
      modifier = Modifier.weight(1f).fillMaxWidth().background(Color.Black.copy(alpha = 0.82f)),
      contentAlignment = Alignment.Center
    ) {
      // onDismiss defaults to onBack, so dismissing the modal leaves the screen unless the caller
      // passes its own handler.
      ContentFaultModal(onDismiss)
    }
    Surface(
      modifier = Modifier.fillMaxWidth(),
      shape = RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp),
      color = Color(0xFF1A1C1E)
    ) {
      FaultLog(viewModel, errorAcks)
    }
  }
}

@Composable
fun LabeledValue(label: String, value: String) {
  Row(
    modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
    horizontalArrangement = Arrangement.SpaceBetween
  ) {
    // The 0.35 and 0.65 weights split the row width, so on a 300 dp row the label gets 105 dp and
    // the value 195 dp.
    Text(label, Modifier.weight(0.35f), color = AppColors.Text.copy(alpha = 0.55f), fontSize = 12.sp)
    Text(value, Modifier.weight(0.65f), color = AppColors.Text.copy(alpha = 0.9f), fontSize = 12.sp)
  }
}

@Composable
fun TimestampPreview(state: StreamErrorAck) {
  // A new formatter is built on every recomposition because SimpleDateFormat is not thread-safe.
  // It formats in the device's default time zone, while Locale.US keeps the digits and separators
  // fixed.
  val ts = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date(state.reportedAtMs))
  Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFF252729)) {
    AckDetails(ts, state)
  }
}

/** The acknowledged stream error reports, newest first (the store keeps the latest five). */
@Composable
fun FaultLog(viewModel: StreamErrorViewModel, errorAcks: List<StreamErrorAck>) {
  Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
    Text("Stream error reports", color = AppColors.Text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    // The heading stays in every case, and for an empty list the forEach below draws nothing.
    if (errorAcks.isEmpty()) {
      Text("No reports yet", color = AppColors.Text.copy(alpha = 0.55f), fontSize = 12.sp)
    }
    errorAcks.forEach { TimestampPreview(it) }
  }
}

/** One report: when it was sent and what the server answered. */
@Composable
fun AckDetails(ts: String, state: StreamErrorAck) {
  Column(modifier = Modifier.padding(10.dp)) {
    LabeledValue("Reported", ts)
    // listOfNotNull drops a missing title or id, so one present value shows alone and two absent
    // values give an empty string.
    LabeledValue("Stream", listOfNotNull(state.streamTitle, state.streamId).joinToString(" \u00b7 "))
    LabeledValue("What happened", state.whatHappened.orEmpty())
    LabeledValue("HTTP", state.httpStatus.toString())
    // A failed report shows uploadError and falls back to message, then to an empty string when
    // both are null.
    LabeledValue("Result", if (state.success) "acknowledged" else state.uploadError ?: state.message.orEmpty())
  }
}
