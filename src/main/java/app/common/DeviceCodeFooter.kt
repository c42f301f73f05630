package app.common

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.catalog.DeviceUtil
import java.util.Locale

/**
 * The device code line at the bottom of the account screens (access restricted, time expired),
 * with the order number when there is one: "Device: ABCD-1234 | Order: 42".
 */
@Composable
fun BoxScope.DeviceCodeFooter(orderNumber: String? = null) {
    val context = LocalContext.current
    // Starts empty; the device key is read once per entry into composition.
    val deviceKey = remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        deviceKey.value = runCatching { DeviceUtil.getDeviceKey(context).deviceKey }.getOrDefault("")
    }
    // The first eight characters, upper-cased and split 4-4.
    val compact = deviceKey.value.replace("-", "").uppercase(Locale.ROOT).take(8)
    val code = if (compact.length >= 8) compact.substring(0, 4) + "-" + compact.substring(4, 8) else compact
    val parts = listOfNotNull(
        if (code.isNotEmpty()) "Device: $code" else null,
        if (!orderNumber.isNullOrBlank()) "Order: $orderNumber" else null,
    )
    if (parts.isNotEmpty()) {
        Text(
            text = parts.joinToString(" | "),
            color = Color.White.copy(alpha = 0.5f),
            fontSize = 11.sp,
            modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
        )
    }
}
