/*
 * Saves the profile editor's form when a confirm key is released, either creating a new profile or
 * updating the loaded one. The form fields arrive as Compose state, and the handler reads their
 * current values at the moment of the key event and passes them to ProfileEditViewModel. Both
 * calls receive a callback that pops the navigation back stack. Only confirm key-up events are
 * consumed; every other event returns false, so other handlers still see it.
 */
package app.player.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import app.navigation.NavigationController
import app.profile2.ProfileEditViewModel
import com.drareza.data.profile.AccountType
import com.drareza.data.profile.AvatarType
import com.drareza.data.profile.UserProfile

// Key handler for the profile editor: confirm creates a new profile or updates the existing one
class ProfileEditKeyHandler(
    private val viewModel: ProfileEditViewModel,
    private val name: MutableState<String>,
    private val isSaving: MutableState<Boolean>,
    private val isNewProfile: MutableState<Boolean>,
    private val profileIndex: MutableState<Int>,
    private val avatarType: MutableState<AvatarType>,
    private val avatarIndex: MutableState<Int>,
    private val ratingLimit: MutableState<Int?>,
    private val accountType: MutableState<AccountType>,
    private val navigationController: NavigationController,
    private val existingProfile: MutableState<UserProfile?>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Acting on KeyUp rather than KeyDown means a held key, which repeats KeyDown, still
        // triggers one save.
        if (event.type == KeyEventType.KeyUp &&
            (event.key == Key.DirectionCenter || event.key == Key.Enter)
        ) {
            // A blank name or a save already in progress blocks the call, but the event is still
            // consumed. isSaving is only read here, so it has to be set elsewhere.
            if (!name.value.isBlank() && !isSaving.value) {
                if (isNewProfile.value) {
                    viewModel.createProfile(
                        profileIndex.value,
                        name.value,
                        avatarType.value,
                        avatarIndex.value,
                        ratingLimit.value,
                        accountType.value
                    ) { navigationController.popBackStack() }
                } else if (existingProfile.value != null) {
                    // If the profile is neither new nor loaded, nothing is saved and the key is
                    // still consumed.
                    viewModel.updateProfile(
                        existingProfile.value!!,
                        name.value,
                        avatarType.value,
                        avatarIndex.value,
                        ratingLimit.value,
                        accountType.value
                    ) { navigationController.popBackStack() }
                }
            }
            return true
        }
        return false
    }
}
