package app.update2

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.progress.DoneState
import app.progress.EmptyState
import app.progress.IdleState
import app.progress.LoadingState
import app.progress.Progress
import app.progress.UpdateError
import app.progress.UpdateUiState
import app.progress.UpdateViewModel

// The source form of UpdateScreens.kt (compiled form, left out): the same screens as object
// UpdateScreens, whose members the Java restart lambdas call statically.
// The update screen's states are app.progress's: IdleState (preparing), EmptyState (download
// pending, bar at 0), Progress (downloading), DoneState (downloaded), LoadingState (installing),
// UpdateError (failed).


/** The update screen (route "update") and its parts; Java restart lambdas call them statically. */
object UpdateScreens {
    /** The "What's New" card with the release notes, scrolling within 150dp. */
    @JvmStatic
    @Composable
    fun showMessage(text: String) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFF161717))
                .padding(16.dp),
        ) {
            Text("What's New", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(12.dp))
            Box(modifier = Modifier.fillMaxWidth().heightIn(max = 150.dp).verticalScroll(rememberScrollState())) {
                Text(text, color = Color(0xFFC9D1D9), fontSize = 14.sp, lineHeight = 22.sp)
            }
        }
    }

    /** The download step: spinner, progress bar, done, installing or the error message. */
    @JvmStatic
    @Composable
    fun downloadProgress(state: UpdateUiState) {
        // Progress is scaled from 0..100 to 0..1 before animating, e.g. 45 becomes 0.45.
        val animatedProgress by animateFloatAsState(state.downloadProgress / 100.0f, tween(300), label = "progress")
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            when (val status = state.state) {
                is IdleState -> {
                    CircularProgressIndicator(modifier = Modifier.size(48.dp), color = Color(0xFF00A8E1))
                    Spacer(Modifier.height(16.dp))
                    Text("Preparing update...", color = Color(0xFF8B949E), fontSize = 14.sp)
                }
                // Downloading and download-pending share the animated bar.
                is Progress, is EmptyState -> {
                    LinearProgressIndicator(
                        progress = { animatedProgress },
                        modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)),
                        color = Color(0xFF238636),
                        trackColor = Color(0xFF30363D),
                    )
                    Spacer(Modifier.height(12.dp))
                    // The raw value is shown, not the animated one: "Downloading... 45%".
                    Text("Downloading... " + state.downloadProgress + "%", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                }
                is DoneState -> {
                    LinearProgressIndicator(
                        progress = { 1.0f },
                        modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(4.dp)),
                        color = Color(0xFF238636),
                        trackColor = Color(0xFF30363D),
                    )
                    Spacer(Modifier.height(12.dp))
                    Text("Download complete!", color = Color(0xFF238636), fontSize = 16.sp, fontWeight = FontWeight.Medium)
                }
                is LoadingState -> {
                    CircularProgressIndicator(modifier = Modifier.size(48.dp), color = Color(0xFF00A8E1))
                    Spacer(Modifier.height(16.dp))
                    Text("Installing update...", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(8.dp))
                    Text("Please follow the on-screen instructions", color = Color(0xFF8B949E), fontSize = 14.sp, textAlign = TextAlign.Center)
                }
                is UpdateError -> {
                    Text("\u26a0\ufe0f", fontSize = 48.sp)
                    Spacer(Modifier.height(16.dp))
                    Text(status.message, color = Color(0xFFF85149), fontSize = 16.sp, textAlign = TextAlign.Center)
                }
                else -> throw IllegalStateException("unknown update state $status")
            }
        }
    }

    /**
     * The "update" route: the app downloads and installs the pending update. Back does nothing, so
     * a forced update keeps the user here. [viewModelArg] is used when given, else the route's
     * view model.
     */
    @JvmStatic
    @Composable
    fun updateScreen(viewModelArg: UpdateViewModel?) {
        val viewModel: UpdateViewModel = viewModelArg ?: hiltViewModel()
        val uiState by viewModel.uiState.collectAsState()
        BackHandler(enabled = true) {}
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color(0xFF0D1117), Color(0xFF161B22), Color(0xFF0D1117)))),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                modifier = Modifier.widthIn(max = 600.dp).padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier.size(80.dp).clip(RoundedCornerShape(16.dp)).background(Color(0xFF238636)),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("\u2b06", color = Color.White, fontSize = 40.sp)
                }
                Text("App Updating", modifier = Modifier.padding(top = 24.dp), color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                if (uiState.versionName.isNotEmpty()) {
                    Text("Installing version " + uiState.versionName, color = Color(0xFF8B949E), fontSize = 16.sp)
                }
                Spacer(Modifier.height(32.dp))
                downloadProgress(uiState)
                Spacer(Modifier.height(32.dp))
                if (uiState.changelog.isNotEmpty()) {
                    showMessage(uiState.changelog)
                }
            }
        }
    }
}
