package app.delayedstart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The "preparing" route's screen: the start-up countdown of a new version, shown while
 * DelayedStartNavigationJob counts [show]'s seconds down before it goes on.
 */
object DelayedStartScreen {
    @Composable
    fun show(secondsLeft: Int) {
        Box(
            modifier = Modifier.fillMaxSize().background(Color(0xFF161717)),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                CircularProgressIndicator(modifier = Modifier.size(48.dp), color = Color.White)
                Spacer(Modifier.height(24.dp))
                Text("Preparing the app", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))
                Text("Starting in $secondsLeft s", color = Color(0xFF9AA0A6), fontSize = 16.sp)
            }
        }
    }
}
