/*
 * Builds the account part of the settings screen from the user info in accountState, showing a
 * loading row until it is set. Once present, it lays out rows for account number, email, package
 * expiry, screen limit, plan and a renew action, with isFirst on the first row and isLast on the
 * renew row. The expiry text is computed in place from expDate against the current time, and the
 * renew row passes its click to onRenew.
 */
package app.settings2

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Tv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.catalog.DeviceUtil
import java.util.Calendar

@Composable
fun AccountSection(
    accountState: MutableState<SettingsUserInfo?>,
    onRenew: () -> Unit,
) {
    val user = accountState.value

    // While accountState is null, a single row with both isFirst and isLast stands in for the
    // whole section, and the early return keeps the other rows out.
    if (user == null) {
        SettingsRow(
            icon = Icons.Filled.Info,
            title = "Loading",
            value = "…",
            description = "Fetching account details.",
            isFirst = true,
            isLast = true
        )
        return
    }

    // A null or blank packageDuration hides the Plan row further down.
    val isUnknownDuration = user.packageDuration.isNullOrBlank()

    // Account Number row
    SettingsRow(
        icon = Icons.Filled.AccountCircle,
        title = "Account Number",
        value = user.accountNumber ?: "—",
        isFirst = true
    )

    // Email row
    SettingsRow(
        icon = Icons.Filled.Email,
        title = "Email",
        value = user.email ?: "—"
    )

    // Package Expires row: today, tomorrow or a full date, each with the time of day
    val expiryText = run {
        val exp = user.expDate
        if (exp.isNullOrBlank()) return@run "Unknown"
        // Any exception from parsing or formatting falls back to "Unknown", the same text shown
        // for a missing or unparsable date.
        try {
            val date = DeviceUtil.parseDate(exp) ?: return@run "Unknown"
            val now = Calendar.getInstance()
            val expiry = Calendar.getInstance().apply { time = date }

            // Time left until expiry
            val diffMillis = expiry.timeInMillis - now.timeInMillis

            // A past expiry reads "Expired". A difference of exactly zero continues on and reports
            // 0 minutes.
            if (diffMillis < 0) {
                return@run "Expired"
            }

            // Calculate time components
            val hours = diffMillis / (1000 * 60 * 60)
            // Both values use integer division, so any remainder is dropped: 90 minutes left gives
            // hours = 1, and 50 hours left gives days = 2.
            val days = hours / 24

            // Create formatted time string
            val timeFormat = java.text.SimpleDateFormat("h:mm a", java.util.Locale.getDefault())
            val calendar = Calendar.getInstance().apply { timeInMillis = expiry.timeInMillis }
            val timeStr = timeFormat.format(calendar.time)

            // Pick the format from the time left
            when {
                // Branches by whole hours: under 24 hours says today, 24 to 47 hours says
                // tomorrow, and 48 or more shows the date. For example, 30 minutes left gives
                // hours = 0 and "Expires today in 30 minutes at ...".
                hours < 24 -> {
                    // Less than a day left: hours, or minutes under one hour
                    if (hours == 0.toLong()) {
                        val minutes = diffMillis / (1000 * 60)
                        "Expires today in $minutes minutes at $timeStr"
                    } else {
                        "Expires today in $hours hours at $timeStr"
                    }
                }
                days < 2 -> {
                    "Expires tomorrow at $timeStr"
                }
                else -> {
                    // Expires in 2+ days - show exact date and time
                    val dateFormat = java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.getDefault())
                    val dateStr = dateFormat.format(calendar.time)
                    "Expires in $days days on $dateStr at $timeStr"
                }
            }
        } catch (_: Exception) {
            "Unknown"
        }
    }
    SettingsRow(
        icon = Icons.Filled.DateRange,
        title = "Package Expires",
        value = expiryText
    )

    // Screens row
    val maxScreens = user.maxConnections?.trim()?.takeIf { it.isNotEmpty() } ?: "2"
    // Shows the trimmed maxConnections, or "2" when it is null or blank.
    SettingsRow(
        icon = Icons.Filled.Tv,
        title = "Screens",
        value = "$maxScreens max"
    )

    // Plan row (only shown when package is known)
    if (!isUnknownDuration) {
        SettingsRow(
            icon = Icons.Filled.AccountCircle,
            title = "Plan",
            value = user.packageDuration
        )
    }

    // Renew action
    SettingsActionRow(
        icon = Icons.Filled.Refresh,
        title = "Renew Package",
        value = "Open",
        description = "View renewal options.",
        onClick = onRenew,
        isLast = true
    )
}
