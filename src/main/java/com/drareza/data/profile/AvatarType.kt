package com.drareza.data.profile

/**
 * Avatar types for profiles.
 */
enum class AvatarType {
    /**
     * Declaration order fixes ordinals: INITIAL is 0, CHARACTER is 1.
     */
    INITIAL,
    CHARACTER
}
