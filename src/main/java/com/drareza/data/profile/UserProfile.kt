/*
 * Holds one user profile as it is stored in JSON with snake_case keys. Two derived properties map
 * the free-form account and avatar type strings onto AccountType and AvatarType.
 */
package com.drareza.data.profile

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale

@JsonClass(generateAdapter = true)
data class UserProfile(
    @Json(name = "profile_id") val profileId: String,
    @Json(name = "display_name") val displayName: String,
    @Json(name = "avatar_type") val avatarType: String = "initial",
    @Json(name = "avatar_color") val avatarColor: Int = 0,
    @Json(name = "avatar_character") val avatarCharacter: Int? = null,
    @Json(name = "account_type") val accountType: String = "adult",
    @Json(name = "is_default") val isDefault: Boolean = false,
    @Json(name = "created_at") val createdAt: String? = null,
    @Json(name = "last_used_at") val lastUsedAt: String? = null
) {
    /**
     * Lowercases with Locale.ROOT so "CHILD" matches whatever the device locale. Any other value,
     * including unknown ones, gives ADULT.
     */
    val accountTypeEnum: AccountType get() = if (accountType.lowercase(Locale.ROOT) == "child") AccountType.CHILD else AccountType.ADULT
    /**
     * Only "character", in any case, gives CHARACTER. Every other value falls back to INITIAL.
     */
    val avatarTypeEnum: AvatarType get() = if (avatarType.lowercase(Locale.ROOT) == "character") AvatarType.CHARACTER else AvatarType.INITIAL
}
