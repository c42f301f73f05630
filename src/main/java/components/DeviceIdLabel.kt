package components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/**
 * The device id in the bottom-right corner of a full-screen box (the incompatible-device screen);
 * nothing while the id is not known yet.
 */
@Composable
fun DeviceIdLabel(deviceId: String?) {
    if (deviceId == null) return
    Box(modifier = Modifier.fillMaxSize()) {
        Text(
            text = "ID: $deviceId",
            color = Color.White.copy(alpha = 0.5f),
            fontSize = 12.sp,
            modifier = Modifier.align(Alignment.BottomEnd),
        )
    }
}
