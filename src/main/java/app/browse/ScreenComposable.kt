/*
 * Renders one of several small screen pieces, or stores a live TV selection, choosing the branch
 * from an integer kind fixed at construction. The three untyped fields hold different things for
 * each kind, and each branch casts them back to the types it needs. If the kind and the arguments
 * do not match, invoke fails with a ClassCastException. The secondary constructors fix the field
 * order for kinds 2, 3 and 6, while other kinds go through the primary constructor. Composable
 * branches pass both invoke arguments to renderComposable as composer and change flags; kind 4
 * reads them as a channel and a program and writes them into three states.
 */
package app.browse

import account.AccountViewModel
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import browse.BrowseCallback
import browse.BrowseViewModel
import browse.ContentGrid
import browse.ContentRow
import favorites.ContentType
import com.drareza.data.model.LiveChannel
import common.AccentColor
import common.ButtonLabel
import common.FocusedIconTint
import common.HeaderBackground
import common.HeaderDivider
import common.HeaderIcon
import common.LogoutAction
import common.SettingsRow
import app.livetv.MergedProgram
import icons.LogoutIcon
import image.RemoteImage
import app.image.CronetImageLoader
import style.HeaderTitle
import util.borderStroke

/**
 * Composable contents and callbacks of several screens, selected by [kind].
 * Composable kinds receive the composer and change flags as arguments;
 * kind 4 receives the selected channel and program.
 */
class ScreenComposable(
    private val payload: Any?,
    private val source: Any?,
    private val stateHolder: Any?,
    private val kind: Int,
) : (Any?, Any?) -> Unit {

    /**
     * The title goes to payload, the content lambda to source and the icon to stateHolder,
     * matching the casts in branch 2.
     */
    constructor(content: @Composable ColumnScope.() -> Unit, icon: ImageVector, title: String) : this(title, content, icon, 2)
    /**
     * The click handler goes to payload, the items state to source and the loader to stateHolder,
     * as branch 6 reads them.
     */
    constructor(imageLoader: CronetImageLoader, onItemClick: Function2<*, *, *>, items: MutableState<*>) : this(onItemClick, items, imageLoader, 6)
    /**
     * The description becomes payload, the icon becomes source and the enabled state becomes
     * stateHolder, matching branch 3.
     */
    constructor(icon: ImageVector, desc: String, isEnabled: MutableState<Boolean>) : this(desc, icon, isEnabled, 3)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?) {
        // Any kind outside 0 to 6 falls to the else branch, which builds the logout settings row.
        when (kind) {
            // Kind 0: payload is a nullable image URL, source an ArtworkItem and stateHolder the
            // image loader.
            0 -> renderComposable(first, second) {
                val imageUrl = payload as String?
                if (imageUrl != null) {
                    // Source is cast only when a URL exists, so with a null URL it is never read.
                    val item = source as ArtworkItem
                    // Crop scaling fills the whole box and trims the edges when the image's aspect
                    // ratio differs from the box.
                    RemoteImage(
                        imageUrl,
                        item.description,
                        Modifier.fillMaxSize(),
                        stateHolder as CronetImageLoader,
                        ContentScale.Crop,
                    )
                } else {
                    // Without a URL, a plain box of the same full size keeps the layout unchanged.
                    Box(modifier = Modifier.fillMaxSize().background(PlaceholderBackground))
                }
            }

            // Kind 1: payload is a FocusRequester, source is the click action and stateHolder is
            // the focused flag shared with the button label.
            1 -> renderComposable(first, second) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 36.dp, vertical = 32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "This show had a fault, so we've removed it out for now. It'll be back soon.",
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        lineHeight = 30.sp,
                    )
                    Spacer(Modifier.height(20.dp))
                    Text(
                        text = "Nothing wrong on your end. Pick another show.",
                        color = Color.White.copy(alpha = 0.78f),
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 26.sp,
                    )
                    Spacer(Modifier.height(28.dp))
                    val isFocused = stateHolder as MutableState<Boolean>
                    // Remember keeps the callback objects across recompositions; the key callback
                    // is rebuilt only when onClick changes.
                    val onClick = source as () -> Unit
                    // Reading isFocused.value makes the surface recompose on focus changes. When
                    // focused it fills with the accent colour and has no border; when unfocused it
                    // is transparent with a 1 dp accent outline.
                    Surface(
                        onClick = onClick,
                        modifier = Modifier
                            .focusRequester(payload as FocusRequester)
                            .onFocusChanged(remember { StateCallback(5, isFocused) })
                            .focusable()
                            .onKeyEvent(remember(onClick) { KeyCallback(3, onClick) }),
                        shape = RoundedCornerShape(8.dp),
                        color = if (isFocused.value) AccentColor else Color.Transparent,
                        border = if (isFocused.value) null else borderStroke(AccentColor, 1.dp),
                    ) {
                        // The label receives the same state, so its look follows focus along with
                        // the surface.
                        ButtonLabel(isFocused)
                    }
                }
            }

            // Kind 2: a header row with an icon and a title, then a divider, then column content
            // supplied by the caller.
            2 -> renderComposable(first, second) {
                Column {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(HeaderBackground)
                            .padding(horizontal = 16.dp, vertical = 11.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = stateHolder as ImageVector,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = HeaderIcon,
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        // weight(1f) gives the title the row width left over after the 18 dp icon
                        // and the 10 dp spacer.
                        Text(
                            text = payload as String,
                            modifier = Modifier.weight(1f),
                            color = HeaderTitle,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    HeaderDivider()
                    // The lambda runs with this Column's scope as receiver, so its children stack
                    // below the divider.
                    val content = source as @Composable ColumnScope.() -> Unit
                    content()
                }
            }

            // Kind 3: the icon tint is FocusedIconTint while the state is true and white
            // otherwise; the description string serves as the accessibility label.
            3 -> renderComposable(first, second) {
                val isEnabled = stateHolder as MutableState<Boolean>
                Icon(
                    imageVector = source as ImageVector,
                    contentDescription = payload as String,
                    modifier = Modifier.size(24.dp),
                    tint = if (isEnabled.value) FocusedIconTint else Color.White,
                )
            }

            // Kind 4 is not composable: the two arguments are the chosen LiveChannel and
            // MergedProgram, written into the payload and source states, after which the
            // stateHolder flag is set to true.
            4 -> {
                val channel = first as LiveChannel
                val program = second as MergedProgram
                (payload as MutableState<LiveChannel?>).value = channel
                (source as MutableState<MergedProgram?>).value = program
                (stateHolder as MutableState<Boolean>).value = true
            }

            // Kind 5: payload is the item list, shown as a row titled Team with the SPORT content
            // type.
            5 -> renderComposable(first, second) {
                val viewModel = source as BrowseViewModel
                // Both callbacks are remembered with their inputs as keys, so they are rebuilt
                // only when the view model or the selection handler changes.
                val viewModelAction = remember(viewModel) { BrowseCallback(viewModel, 3) }
                val onSelect = stateHolder as Function1<*, *>
                val selectAction = remember(viewModel, onSelect) { ItemClickCallback(viewModel, onSelect) }
                ContentRow(
                    payload as List<*>,
                    "Team",
                    true,
                    viewModel = viewModel,
                    type = ContentType.SPORT,
                    onFocus = viewModelAction,
                    onClick = selectAction,
                )
            }

            // Kind 6: reading the state's value during composition makes the grid recompose
            // whenever the list is replaced.
            6 -> renderComposable(first, second) {
                val items = (source as MutableState<*>).value as List<*>
                val onItemClick = payload as Function2<*, *, *>
                // Keyed on onItemClick, so the grid keeps getting the same callback object until
                // the handler itself changes.
                val callback = remember(onItemClick) { ItemCallback(onItemClick, 14) }
                ContentGrid(items, stateHolder as CronetImageLoader, callback)
            }

            else -> renderComposable(first, second) {
                // Default branch: payload is the account view model, source is the callback after
                // logout and stateHolder is a state passed on to LogoutAction.
                val icon = LogoutIcon
                val viewModel = payload as AccountViewModel
                val onLoggedOut = source as () -> Unit
                // Only the view model and the callback are keys; a different stateHolder object
                // alone does not rebuild the action.
                val onClick = remember(viewModel, onLoggedOut) {
                    LogoutAction(viewModel, onLoggedOut, stateHolder as MutableState<*>, 7)
                }
                SettingsRow(
                    onClick = onClick,
                    title = "Log Out",
                    icon = icon,
                    contentDescription = "Log out",
                )
            }
        }
    }
}

/**
 * Runs composable [content] with the composer and change flags that a
 * composable function object receives as its two arguments.
 */
@Suppress("UNCHECKED_CAST")
private fun renderComposable(composer: Any?, changed: Any?, content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit)(composer as Composer, changed as Int)
}
