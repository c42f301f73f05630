package screens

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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.login.AuthViewModel
import app.login.LoginUiState
import app.profile.LoginStateEffect
import app.profile.ProfileDecisionEffect
import app.profile.ProfileDecisionViewModel
import app.profile.SplashWatchdog

/**
 * The welcome route's screen (the splash while the saved login is checked). Its effects are the
 * app/profile classes LoginStateEffect, ProfileDecisionEffect and SplashWatchdog, whose log
 * labels name it "WelcomeScreen": an activated device goes on to the profile decision (home with
 * one profile applied, else the profile selector); an unactivated, expired or banned one goes to
 * login (device activation) once the first status poll has answered.
 */
object DbTransactions {

    /** Pause before leaving the splash, so the last status can be read. */
    private const val NAVIGATION_DELAY_MS = 500L

    @Composable
    fun welcomeScreen(
        onNavigateToHome: () -> Unit,
        onNavigateToLogin: () -> Unit,
        onNavigateToProfileSelector: () -> Unit,
        authViewModel: AuthViewModel? = null,
        profileViewModel: ProfileDecisionViewModel? = null,
    ) {
        val auth = authViewModel ?: hiltViewModel<AuthViewModel>()
        val profiles = profileViewModel ?: hiltViewModel<ProfileDecisionViewModel>()
        val uiState by auth.uiState.collectAsState()
        val checking by profiles.checkingProfile.collectAsState()
        val selected by profiles.selectedProfile.collectAsState()
        val pending by profiles.pendingProfile.collectAsState()
        // A failed profile check or selection sets switchingProfile: the selector decides then.
        val switching by profiles.switchingProfile.collectAsState()

        // Set once one of the effects has navigated; the others then do nothing.
        val handled = remember { mutableStateOf(false) }
        val loginStateHolder = remember { mutableStateOf<LoginUiState>(uiState) }
        loginStateHolder.value = uiState
        val checkingHolder = remember { mutableStateOf(checking) }
        checkingHolder.value = checking
        val pendingHolder = remember { mutableStateOf(pending != null || switching) }
        pendingHolder.value = pending != null || switching
        val selectedHolder = remember { mutableStateOf(selected) }
        selectedHolder.value = selected
        val profileSelected = remember { mutableStateOf(selected != null) }
        profileSelected.value = selected != null

        LaunchedEffect(uiState) {
            LoginStateEffect(profiles, onNavigateToLogin, handled, loginStateHolder, NAVIGATION_DELAY_MS).invoke()
        }
        LaunchedEffect(checking, pending, selected, switching) {
            ProfileDecisionEffect(
                onNavigateToProfileSelector, onNavigateToHome, handled, checkingHolder, pendingHolder,
                NAVIGATION_DELAY_MS, selectedHolder,
            ).invoke()
        }
        // The watchdog's "profile selector" way is the one an unactivated device takes; here that
        // is login, so the activation screen stays the only way on for it.
        LaunchedEffect(uiState.deviceKey) {
            SplashWatchdog(
                onNavigateToHome, onNavigateToLogin, loginStateHolder, handled, checkingHolder,
                NAVIGATION_DELAY_MS, profileSelected,
            ).invoke()
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color(0xFF1A1E2E), Color(0xFF0F1318)))),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text("Welcome to", color = Color.White.copy(alpha = 0.7f), fontSize = 18.sp)
                Text("Lumora", color = Color(0xFFFFD54F), fontSize = 42.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(32.dp))
                CircularProgressIndicator(modifier = Modifier.size(40.dp), color = Color.White)
                Spacer(Modifier.height(16.dp))
                Text(uiState.statusMessage, color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp)
            }
        }
    }
}
