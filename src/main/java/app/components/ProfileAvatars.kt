package app.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drareza.data.profile.AvatarType
import java.util.Locale

/** The avatar colours a profile picks by index (UserProfile.avatarColor). */
val AvatarColors: List<Color> = listOf(
    Color(0xFFE53935), Color(0xFF8E24AA), Color(0xFF3949AB), Color(0xFF039BE5),
    Color(0xFF00897B), Color(0xFF7CB342), Color(0xFFFDD835), Color(0xFFFB8C00),
)

/** The character numbers a CHARACTER avatar can take (UserProfile.avatarCharacter). */
val AvatarCharacters: List<Int> = (1..8).toList()

/**
 * A profile's round avatar: the first letter of [name] (INITIAL) or the character number
 * (CHARACTER) on the colour [avatarColor] indexes, with a ring of [borderWidth] when above 0.
 */
@Composable
fun ProfileAvatar(
    name: String,
    avatarType: AvatarType,
    avatarColor: Int,
    avatarCharacter: Int?,
    size: Dp,
    borderWidth: Dp,
    borderColor: Color,
) {
    val background = AvatarColors.getOrElse(avatarColor) { AvatarColors[0] }
    val label = if (avatarType == AvatarType.CHARACTER && avatarCharacter != null) {
        avatarCharacter.toString()
    } else {
        name.take(1).uppercase(Locale.ROOT)
    }
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(background)
            .then(if (borderWidth > 0.dp) Modifier.border(borderWidth, borderColor, CircleShape) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = Color.White, fontSize = (size.value * 0.4f).sp, fontWeight = FontWeight.Bold)
    }
}

/** A short status line at the bottom of the screen; nothing while [message] is null or blank. */
@Composable
fun BoxScope.MessageOverlay(message: String? = null) {
    if (message.isNullOrBlank()) return
    Box(
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .padding(24.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.Black.copy(alpha = 0.75f))
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Text(message, color = Color.White, fontSize = 14.sp)
    }
}
