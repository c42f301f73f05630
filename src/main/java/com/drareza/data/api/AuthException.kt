package com.drareza.data.api

/** The profiles API refused the device's credentials (auth_failed, or the honeypot answer). */
class AuthException(message: String) : Exception(message)
