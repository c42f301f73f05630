/*
 * Compose UI for choosing, creating, editing and deleting user profiles, built for key and D-pad
 * navigation as well as touch. Small option widgets (chips, swatches, numbered circles, profile
 * cards) keep their own focus flag in local state, grow with a 200 ms scale animation while
 * focused, and report picks through callbacks, so the screens own every chosen value.
 * ProfileSelectionScreen collects the profile list and load state from its view model, picks a
 * lone profile automatically, and navigates to "home" or to the "profile_edit" routes.
 * ProfileEditScreen asks its view model to load the profile for the given id and copies it into
 * local form state when it arrives. It then passes the form values to create, update or delete
 * calls whose completion callback pops the back stack.
 */
package app.profile2

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.components.AvatarCharacters
import app.components.AvatarColors
import app.components.MessageOverlay
import app.components.ProfileAvatar
import app.theme.ColorValue
import com.drareza.data.profile.AccountType
import com.drareza.data.profile.AvatarType
import com.drareza.data.profile.UserProfile

/**
 * Account Type Option Button - Compose-compatible version
 */
@Composable
fun RowScope.AccountTypeOption(
    type: AccountType,
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Local focus flag, written only by onFocusChanged below; it drives the scale animation and is
    // not shared with the caller.
    var hasFocus by remember { mutableStateOf(false) }

    // Animates between 1.0 and 1.05 over 200 ms whenever hasFocus flips, so a focused chip grows
    // by 5% and shrinks back when focus leaves.
    val scale by animateFloatAsState(
        targetValue = if (hasFocus) 1.05f else 1.0f,
        animationSpec = tween(durationMillis = 200),
        label = "accountTypeOptionScale"
    )

    // weight(1f) makes sibling chips in the caller's Row split its width equally, so two chips
    // each take half the row minus the spacing. onFocusChanged sits before focusable so it
    // observes that focusable's state.
    FilterChip(
        selected = isSelected,
        onClick = onClick,
        label = {
            Text(text = label)
        },
        modifier = Modifier
            .weight(1f)
            .scale(scale)
            .onFocusChanged { hasFocus = it.isFocused }
            .focusable()
            .onKeyEvent { keyEvent ->
                if (keyEvent.key == Key.Enter && keyEvent.type == KeyEventType.KeyUp) {
                    // Enter on key-up runs the same callback as a click and returns true,
                    // consuming the event. Every other key, arrows included, returns false so
                    // focus movement still works.
                    onClick()
                    true
                } else {
                    false
                }
            }
    )
}

/**
 * Add Profile Card - Button to add a new profile
 */
@Composable
fun AddProfileCard(
    onClick: () -> Unit
) {
    // Drives both the 1.1 scale and the focus ring drawn further down.
    var hasFocus by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }

    val scale by animateFloatAsState(
        targetValue = if (hasFocus) 1.1f else 1.0f,
        animationSpec = tween(durationMillis = 200),
        label = "addProfileCardScale"
    )

    Column(
        modifier = Modifier.width(120.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // scale comes before size and clip, so the whole 120 dp circle grows when focused. A 60 dp
        // corner radius on a 120 dp box gives a full circle, and clickable adds touch and click
        // handling on top of the key focus.
        Box(
            modifier = Modifier
                .focusRequester(focusRequester)
                .onFocusChanged { hasFocus = it.isFocused }
                .focusable()
                .scale(scale)
                .size(120.dp)
                .clip(RoundedCornerShape(60.dp))
                .background(ColorValue.CardBackground)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // Plus icon
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = "Add Profile",
                modifier = Modifier.size(48.dp),
                tint = ColorValue.TextPrimary
            )
            // The focus ring is a second 120 dp box stacked over the icon, drawn only while
            // focused, with the same 60 dp radius so it follows the circular clip.
            if (hasFocus) {
                Box(
                    modifier = Modifier
                        .size(120.dp)
                        .border(4.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(60.dp))
                )
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        // The caption sits below the circle, outside the scaled box, so it does not grow with
        // focus.
        Text(
            text = "Add Profile",
            color = ColorValue.TextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Avatar type option chip
 */
@Composable
fun RowScope.AvatarTypeOption(
    type: AvatarType,
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Same focus and scale pattern as AccountTypeOption: a local flag set by onFocusChanged
    // animates 1.0 to 1.05 over 200 ms.
    var hasFocus by remember { mutableStateOf(false) }

    val scale by animateFloatAsState(
        targetValue = if (hasFocus) 1.05f else 1.0f,
        animationSpec = tween(durationMillis = 200),
        label = "avatarTypeOptionScale"
    )

    // Built exactly like AccountTypeOption: equal width through weight(1f), and Enter on key-up
    // triggers onClick and is consumed, while other keys pass through.
    FilterChip(
        selected = isSelected,
        onClick = onClick,
        label = {
            Text(text = label)
        },
        modifier = Modifier
            .weight(1f)
            .scale(scale)
            .onFocusChanged { hasFocus = it.isFocused }
            .focusable()
            .onKeyEvent { keyEvent ->
                if (keyEvent.key == Key.Enter && keyEvent.type == KeyEventType.KeyUp) {
                    onClick()
                    true
                } else {
                    false
                }
            }
    )
}

/**
 * Character option chip
 */
@Composable
fun CharacterOption(
    character: Int,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    var hasFocus by remember { mutableStateOf(false) }

    // Circles grow more than chips (20% rather than 5%) because they are only 48 dp wide.
    val scale by animateFloatAsState(
        targetValue = if (hasFocus) 1.2f else 1.0f,
        animationSpec = tween(durationMillis = 200),
        label = "characterOptionScale"
    )

    // The circle is clickable for touch and also reacts to Enter on key-up through onKeyEvent. It
    // shows character.toString(), so any Int works; the edit screen uses it both for avatar
    // characters and for slot numbers.
    Box(
        modifier = Modifier
            .size(48.dp)
            .scale(scale)
            .clip(CircleShape)
            .background(ColorValue.CardBackground)
            .focusable()
            .onFocusChanged { hasFocus = it.isFocused }
            .clickable(onClick = onClick)
            .onKeyEvent { keyEvent ->
                if (keyEvent.key == Key.Enter && keyEvent.type == KeyEventType.KeyUp) {
                    onClick()
                    true
                } else {
                    false
                }
            }
            .then(
                if (isSelected || hasFocus) {
                    Modifier.border(
                        width = if (hasFocus) 4.dp else 3.dp,
                        color = MaterialTheme.colorScheme.primary,
                        shape = CircleShape
                    )
                } else Modifier
            ),
        contentAlignment = Alignment.Center
    ) {
        // The label is just the number in text form, with no lookup; the value 5 shows as "5".
        Text(
            text = character.toString(),
            color = ColorValue.TextPrimary,
            fontSize = 18.sp
        )
    }
}

/**
 * Color option swatch
 */
@Composable
fun ColorOption(
    color: Color,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    var hasFocus by remember { mutableStateOf(false) }

    // Same 1.2 scale rule as CharacterOption, suited to the 48 dp swatch size.
    val scale by animateFloatAsState(
        targetValue = if (hasFocus) 1.2f else 1.0f,
        animationSpec = tween(durationMillis = 200),
        label = "colorOptionScale"
    )

    // The swatch is the color itself, clipped to a circle with no content. Selection and focus are
    // shown only through the same 3 dp or 4 dp border rule used by CharacterOption.
    Box(
        modifier = Modifier
            .size(48.dp)
            .scale(scale)
            .clip(CircleShape)
            .background(color)
            .focusable()
            .onFocusChanged { hasFocus = it.isFocused }
            .clickable(onClick = onClick)
            .onKeyEvent { keyEvent ->
                if (keyEvent.key == Key.Enter && keyEvent.type == KeyEventType.KeyUp) {
                    onClick()
                    true
                } else {
                    false
                }
            }
            .then(
                if (isSelected || hasFocus) {
                    Modifier.border(
                        width = if (hasFocus) 4.dp else 3.dp,
                        color = MaterialTheme.colorScheme.primary,
                        shape = CircleShape
                    )
                } else Modifier
            )
    )
}

/**
 * Profile card with avatar, name and edit button
 */
@Composable
fun ProfileCard(
    profile: UserProfile,
    focusRequester: FocusRequester,
    onClick: () -> Unit,
    onEditClick: () -> Unit
) {
    // Focus flag for the avatar box only; the edit button below tracks its own focus separately.
    var hasFocus by remember { mutableStateOf(false) }
    val editFocusRequester = remember { FocusRequester() }

    val scale by animateFloatAsState(
        targetValue = if (hasFocus) 1.1f else 1.0f,
        animationSpec = tween(durationMillis = 200),
        label = "profileCardScale"
    )

    Column(
        modifier = Modifier.width(120.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The caller's focusRequester is attached to the avatar box, which lets
        // ProfileSelectionScreen move initial focus onto the first card. Clicking the box runs
        // onClick, which selects the profile.
        Box(
            modifier = Modifier
                .focusRequester(focusRequester)
                .onFocusChanged { hasFocus = it.isFocused }
                .focusable()
                .scale(scale)
                .clickable(onClick = onClick)
        ) {
            // Positional arguments follow the order used by ProfileEditScreen's preview. The sixth
            // one is 3 dp for the default profile and 0 dp for all others, so only the default
            // profile gets that extra outline width.
            ProfileAvatar(
                profile.displayName,
                profile.avatarTypeEnum,
                profile.avatarColor,
                profile.avatarCharacter,
                120.dp,
                if (profile.isDefault) 3.dp else 0.dp,
                MaterialTheme.colorScheme.primary
            )
            // Focus ring overlay: a 120 dp box with a 4 dp primary border, drawn over the avatar
            // only while the card is focused.
            if (hasFocus) {
                Box(
                    modifier = Modifier
                        .size(120.dp)
                        .border(4.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(60.dp))
                )
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        // maxLines = 1 keeps long names to a single line inside the 120 dp column so cards in the
        // row stay the same height.
        Text(
            text = profile.displayName,
            color = ColorValue.TextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
        Spacer(modifier = Modifier.height(8.dp))

        // The edit button's own focus state, remembered at this position in the column, so the
        // card and the button can be focused independently.
        var editHasFocus by remember { mutableStateOf(false) }
        val editScale by animateFloatAsState(
            targetValue = if (editHasFocus) 1.15f else 1.0f,
            animationSpec = tween(durationMillis = 200),
            label = "editButtonScale"
        )

        // The edit button is a separate focus stop under the name. Focused, it gets a 30% primary
        // background and a primary icon tint; otherwise a 70% surface background and the normal
        // text color.
        IconButton(
            onClick = onEditClick,
            modifier = Modifier
                .focusRequester(editFocusRequester)
                .onFocusChanged { editHasFocus = it.isFocused }
                .focusable()
                .scale(editScale)
                .size(40.dp)
                .background(
                    color = if (editHasFocus) {
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
                    } else {
                        MaterialTheme.colorScheme.surface.copy(alpha = 0.7f)
                    },
                    shape = RoundedCornerShape(20.dp)
                )
        ) {
            Icon(
                imageVector = Icons.Filled.Edit,
                contentDescription = "Edit Profile",
                tint = if (editHasFocus) MaterialTheme.colorScheme.primary else ColorValue.TextPrimary
            )
        }
    }
}

/**
 * Screen to create a new profile or edit an existing one
 */
@Composable
fun ProfileEditScreen(
    navController: NavController,
    profileId: String?,
    viewModel: ProfileEditViewModel = hiltViewModel()
) {
    // These four flows come from the view model: save progress, last error, whether the screen is
    // in create mode, and the loaded profile, which is null until loading finishes.
    val isSaving by viewModel.isSaving.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val isNewProfile by viewModel.isNewProfile.collectAsState()
    val currentProfile by viewModel.profile.collectAsState()

    // The form fields live in plain remember state, seeded with defaults: INITIAL avatar, color
    // index 0, no character, ADULT account and slot 2. They stay at these defaults until a loaded
    // profile replaces them.
    var name by remember { mutableStateOf("") }
    var avatarType by remember { mutableStateOf(AvatarType.INITIAL) }
    var avatarColor by remember { mutableStateOf(0) }
    var avatarCharacter by remember { mutableStateOf<Int?>(null) }
    var accountType by remember { mutableStateOf(AccountType.ADULT) }
    var selectedSlot by remember { mutableStateOf(2) }
    var showDeleteDialog by remember { mutableStateOf(false) }
    val reservedSlots = remember { mutableStateOf(emptyList<Int>()) }

    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition. The view model is expected to publish its
        // results through the flows collected above.
        viewModel.loadProfile(profileId)
    }

    val existingProfiles by viewModel.existingProfiles.collectAsState()

    // Fill the form from the loaded profile
    LaunchedEffect(currentProfile) {
        // Re-runs whenever the profile value changes. A null profile leaves the form untouched,
        // and any later non-null emission overwrites whatever the user has typed so far. The slot
        // is not copied because it is only chosen for new profiles.
        currentProfile?.let { profile ->
            name = profile.displayName
            avatarType = profile.avatarTypeEnum
            avatarColor = profile.avatarColor
            avatarCharacter = profile.avatarCharacter
            accountType = profile.accountTypeEnum
        }
    }

    val focusRequester = remember { FocusRequester() }
    // Gives the name field focus on first composition. The field is not inside a lazy list, so it
    // is already attached when the effect runs.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorValue.Background)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = if (isNewProfile) "Add Profile" else "Edit Profile",
                modifier = Modifier.padding(bottom = 32.dp),
                color = ColorValue.TextPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold
            )

            // The preview is driven by the unsaved form state, so it updates live as the user
            // types or picks options. An empty name shows "?" instead of a blank avatar.
            ProfileAvatar(
                if (name.isEmpty()) "?" else name,
                avatarType,
                avatarColor,
                avatarCharacter,
                120.dp,
                2.dp,
                MaterialTheme.colorScheme.primary
            )

            Spacer(modifier = Modifier.height(32.dp))

            // onKeyEvent returns false for every key, so no key is consumed here and D-pad events
            // stay available for focus movement.
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .onKeyEvent { false },
                label = {
                    Text(text = "Profile Name")
                },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = ColorValue.TextPrimary,
                    unfocusedTextColor = ColorValue.TextPrimary
                )
            )

            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = "Avatar Type",
                modifier = Modifier.fillMaxWidth(),
                color = ColorValue.TextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(8.dp))
            // focusGroup makes directional focus favour the items inside the row before moving to
            // controls outside it; the same applies to the other rows on this screen.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .focusGroup(),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                AvatarTypeOption(
                    type = AvatarType.INITIAL,
                    label = "Initial",
                    isSelected = avatarType == AvatarType.INITIAL,
                    onClick = { avatarType = AvatarType.INITIAL }
                )
                AvatarTypeOption(
                    type = AvatarType.CHARACTER,
                    label = "Character",
                    isSelected = avatarType == AvatarType.CHARACTER,
                    onClick = { avatarType = AvatarType.CHARACTER }
                )
            }

            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = "Color",
                modifier = Modifier.fillMaxWidth(),
                color = ColorValue.TextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(8.dp))
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .focusGroup(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // avatarColor stores the index into AvatarColors, not a color value. Picking the
                // third swatch sets avatarColor = 2, and the same index is what gets saved and
                // compared for selection.
                items(AvatarColors.size) { index ->
                    ColorOption(
                        color = AvatarColors[index],
                        isSelected = avatarColor == index,
                        onClick = { avatarColor = index }
                    )
                }
            }

            // The character row is shown only for CHARACTER avatars. Switching back to INITIAL
            // hides it but keeps avatarCharacter, which is still passed to create or update.
            if (avatarType == AvatarType.CHARACTER) {
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = "Character",
                    modifier = Modifier.fillMaxWidth(),
                    color = ColorValue.TextPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(8.dp))
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusGroup(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Unlike the color row, selection compares the character value itself, not its
                    // position in AvatarCharacters.
                    items(AvatarCharacters) { character ->
                        CharacterOption(
                            character = character,
                            isSelected = avatarCharacter == character,
                            onClick = { avatarCharacter = character }
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = "Account Type",
                modifier = Modifier.fillMaxWidth(),
                color = ColorValue.TextPrimary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .focusGroup(),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                AccountTypeOption(
                    type = AccountType.ADULT,
                    label = "Adult",
                    isSelected = accountType == AccountType.ADULT,
                    onClick = { accountType = AccountType.ADULT }
                )
                AccountTypeOption(
                    type = AccountType.CHILD,
                    label = "Child",
                    isSelected = accountType == AccountType.CHILD,
                    onClick = { accountType = AccountType.CHILD }
                )
            }

            // The slot picker appears only when creating a profile; updates never pass a slot.
            if (isNewProfile) {
                Spacer(modifier = Modifier.height(24.dp))
                Text(
                    text = "Profile Slot",
                    modifier = Modifier.fillMaxWidth(),
                    color = ColorValue.TextPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(8.dp))

                // Slots 2 to 9 that no existing profile uses
                val usedSlots = existingProfiles
                    .map { profile -> ProfileEditViewModel.slotFromProfileId(profile.profileId) }
                    .toSet()
                // Recomputed on every recomposition. For example, if the existing profiles map to
                // slots 1, 2 and 4, this gives [3, 5, 6, 7, 8, 9].
                val availableSlots = (2..9).filter { slot -> slot !in usedSlots }

                // Keyed on the list value, so it re-runs when the free slots change. If the
                // current pick is taken, it moves to the first free slot; in the example above the
                // default 2 becomes 3. An empty list leaves selectedSlot unchanged.
                LaunchedEffect(availableSlots) {
                    if (availableSlots.isNotEmpty() && selectedSlot !in availableSlots) {
                        selectedSlot = availableSlots.first()
                    }
                }

                // With all eight slots from 2 to 9 in use, only the limit message is shown and no
                // slot row is built.
                if (availableSlots.isEmpty()) {
                    Text(
                        text = "Maximum profiles reached (9)",
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 14.sp
                    )
                } else {
                    LazyRow(
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusGroup(),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Slots reuse CharacterOption, so each free slot appears as a numbered
                        // circle with the same focus and selection styling.
                        items(availableSlots) { slot ->
                            CharacterOption(
                                character = slot,
                                isSelected = selectedSlot == slot,
                                onClick = { selectedSlot = slot }
                            )
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(32.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp)
                    .focusGroup(),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Delete is offered only when editing a loaded, non-default profile. The !! is
                // needed because currentProfile is a delegated property, which Kotlin cannot
                // smart-cast after the null check.
                if (!isNewProfile && currentProfile != null && !currentProfile!!.isDefault) {
                    var deleteHasFocus by remember { mutableStateOf(false) }
                    val deleteScale by animateFloatAsState(
                        targetValue = if (deleteHasFocus) 1.05f else 1.0f,
                        animationSpec = tween(durationMillis = 200),
                        label = "deleteButtonScale"
                    )

                    // Both a click and Enter on key-up only open the confirmation dialog; the
                    // delete itself waits for the dialog's confirm button. weight(1f) makes it
                    // share the row equally with the save button.
                    Button(
                        onClick = { showDeleteDialog = true },
                        modifier = Modifier
                            .weight(1f)
                            .scale(deleteScale)
                            .onFocusChanged { deleteHasFocus = it.isFocused }
                            .onKeyEvent { keyEvent ->
                                if (keyEvent.key == Key.Enter && keyEvent.type == KeyEventType.KeyUp) {
                                    showDeleteDialog = true
                                    true
                                } else {
                                    false
                                }
                            },
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                    ) {
                        Text(text = "Delete Profile")
                    }
                }

                var saveHasFocus by remember { mutableStateOf(false) }
                val saveScale by animateFloatAsState(
                    targetValue = if (saveHasFocus) 1.05f else 1.0f,
                    animationSpec = tween(durationMillis = 200),
                    label = "saveButtonScale"
                )
                // Saving needs a name with at least one non-whitespace character and no save in
                // progress. A name of "   " keeps the button disabled.
                val canSave = name.isNotBlank() && !isSaving

                // Create mode sends selectedSlot along with the form values; edit mode sends the
                // loaded profile instead. Both trim the name and pop the back stack only in the
                // view model's completion callback. In edit mode with no loaded profile the click
                // does nothing.
                Button(
                    onClick = {
                        if (isNewProfile) {
                            viewModel.createProfile(selectedSlot, name.trim(), avatarType, avatarColor, avatarCharacter, accountType) {
                                navController.popBackStack()
                            }
                        } else {
                            currentProfile?.let { profile ->
                                viewModel.updateProfile(profile, name.trim(), avatarType, avatarColor, avatarCharacter, accountType) {
                                    navController.popBackStack()
                                }
                            }
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .scale(saveScale)
                        .onFocusChanged { saveHasFocus = it.isFocused }
                        .onKeyEvent { keyEvent ->
                            if (keyEvent.key == Key.Enter && keyEvent.type == KeyEventType.KeyUp &&
                                name.isNotBlank() && !isSaving
                            ) {
                                // The key handler repeats the canSave condition itself and runs
                                // the same create or update path as onClick, so Enter while the
                                // form cannot be saved returns false and is not consumed.
                                if (isNewProfile) {
                                    viewModel.createProfile(selectedSlot, name.trim(), avatarType, avatarColor, avatarCharacter, accountType) {
                                        navController.popBackStack()
                                    }
                                } else {
                                    currentProfile?.let { profile ->
                                        viewModel.updateProfile(profile, name.trim(), avatarType, avatarColor, avatarCharacter, accountType) {
                                            navController.popBackStack()
                                        }
                                    }
                                }
                                true
                            } else {
                                false
                            }
                        },
                    enabled = canSave
                ) {
                    Text(text = if (isNewProfile) "Create Profile" else "Save Changes")
                }
            }

            // Shows the view model's last error under the buttons, inside the scrolling column,
            // whenever the flow holds a non-null message.
            errorMessage?.let { message ->
                Text(
                    text = message,
                    modifier = Modifier.padding(top = 16.dp),
                    color = MaterialTheme.colorScheme.error
                )
            }
        }

        MessageOverlay()

        // The dialog needs both the flag and a loaded profile. Confirm clears the flag before
        // calling deleteProfile, so the dialog closes at once and navigation back happens only
        // when the delete's callback runs.
        if (showDeleteDialog && currentProfile != null) {
            AlertDialog(
                onDismissRequest = { showDeleteDialog = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            showDeleteDialog = false
                            currentProfile?.let { profile ->
                                viewModel.deleteProfile(profile) {
                                    navController.popBackStack()
                                }
                            }
                        }
                    ) {
                        Text(text = "Delete")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { showDeleteDialog = false }) {
                        Text(text = "Cancel")
                    }
                },
                title = {
                    Text(text = "Delete Profile")
                },
                text = {
                    Text(text = "Delete ${currentProfile?.displayName}?")
                }
            )
        }
    }
}

/**
 * Screen that lists the profiles to pick from
 */
@Composable
fun ProfileSelectionScreen(
    navController: NavController,
    viewModel: ProfileSelectorViewModel = hiltViewModel()
) {
    // All state comes from ProfileSelectorViewModel flows; this screen keeps only focus requesters
    // and the auto-select flag.
    val profiles by viewModel.profiles.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    val errorDetails by viewModel.errorDetails.collectAsState()
    val statusMessage by viewModel.statusMessage.collectAsState()

    // One requester per profile, rebuilt only when the count changes, and indexed the same way as
    // itemsIndexed below. A new list of the same size keeps the old requesters, which is fine
    // because they are matched by position.
    val focusRequesters = remember(profiles.size) { List(profiles.size) { FocusRequester() } }
    // rememberSaveable keeps the flag while this destination stays on the back stack. Coming back
    // from "home" with a single profile therefore does not select and navigate again.
    var hasAutoSelected by rememberSaveable { mutableStateOf(false) }

    LaunchedEffect(profiles, isLoading) {
        // Auto-selects only after loading finishes and only for exactly one profile. With zero or
        // two or more profiles the user picks by hand; with one, the screen selects it and goes
        // straight to "home".
        if (!isLoading && !hasAutoSelected && profiles.size == 1) {
            hasAutoSelected = true
            viewModel.selectProfile(profiles.first())
            navController.navigate("home")
        }
    }

    LaunchedEffect(profiles) {
        // Keyed on the profile list, so every new list moves focus back to the first card. With no
        // profiles nothing is requested here.
        if (focusRequesters.isNotEmpty()) {
            // The cards are lazy items, attached only once the row has laid them out: wait a frame.
            withFrameNanos { }
            focusRequesters.first().requestFocus()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ColorValue.Background)
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Who's watching?",
                modifier = Modifier.padding(bottom = 48.dp),
                color = ColorValue.TextPrimary,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            // Three exclusive states: a spinner while loading, the error plus optional details
            // when error is non-null, and otherwise the card row.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.padding(48.dp),
                    color = Color(0xFF00A8E1)
                )
            } else if (error != null) {
                // error is already known to be non-null in this branch, so the fallback text is
                // only a guard for the nullable delegate.
                Text(
                    text = error ?: "Error loading profiles",
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.error
                )
                // The detail text is small and dimmed so it stays secondary to the main error
                // line.
                if (errorDetails != null) {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = errorDetails ?: "",
                        modifier = Modifier.padding(horizontal = 32.dp),
                        color = Color.White.copy(alpha = 0.5f),
                        fontSize = 11.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 15.sp
                    )
                }
            } else {
                // Horizontal row of profile cards followed by the add card, with 32 dp between
                // items and 16 dp of end padding so the edge cards don't touch the screen sides.
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(32.dp)
                ) {
                    // Clicking a card selects that profile in the view model before navigating to
                    // "home". The edit button opens the edit route with that profile's id
                    // appended.
                    itemsIndexed(profiles) { index, profile ->
                        ProfileCard(
                            profile = profile,
                            focusRequester = focusRequesters[index],
                            onClick = {
                                viewModel.selectProfile(profile)
                                navController.navigate("home")
                            },
                            onEditClick = {
                                navController.navigate("profile_edit/${profile.profileId}")
                            }
                        )
                    }
                    // The add card is always the last item, even with no profiles, and opens the
                    // edit route without an id.
                    item {
                        AddProfileCard(
                            onClick = { navController.navigate("profile_edit") }
                        )
                    }
                }
            }
        }

        // Unlike ProfileEditScreen, the overlay here receives the view model's status message.
        MessageOverlay(statusMessage)
    }
}
