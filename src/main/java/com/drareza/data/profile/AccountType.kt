package com.drareza.data.profile

/**
 * Account types for profiles.
 */
enum class AccountType {
    /**
     * Declaration order fixes ordinals: ADULT is 0, CHILD is 1.
     */
    ADULT,
    CHILD
}
