package com.drareza.data.api

/**
 * Exception for subscription errors
 */
class SubscriptionException(message: String) : Exception(message)
