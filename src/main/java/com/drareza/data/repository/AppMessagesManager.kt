package com.drareza.data.repository

import android.content.Context
import android.util.Log
import com.drareza.data.api.DeviceApiService
import com.drareza.data.model.ApiMessage
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Manages app messages received from the device API.
 * Stores received messages locally and tracks read receipts to avoid duplicates.
 */
class AppMessagesManager(
    private val context: Context,
    private val deviceApiService: DeviceApiService,
    private val credentialsManager: CredentialsManager,
    private val moshi: Moshi
) {
    companion object {
        private const val TAG = "AppMessagesManager"
        private const val PREFS_NAME = "app_messages"
        private const val KEY_MESSAGES = "stored_messages"
        private const val KEY_RECEIPTS_SENT = "receipts_sent"
        private const val KEY_VERSION = "messages_version"

        /**
         * Get the messages version counter.
         */
        fun getMessagesVersion(context: Context): Long {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            return prefs.getLong(KEY_VERSION, 0L)
        }

        fun getStoredMessagesStatic(context: Context): List<ApiMessage> {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val json = prefs.getString(KEY_MESSAGES, null) ?: return emptyList()
            return try {
                // The static path builds its own Moshi so it works without a manager instance.
                val moshi = Moshi.Builder().build()
                val type = Types.newParameterizedType(List::class.java, ApiMessage::class.java)
                moshi.adapter<List<ApiMessage>>(type).fromJson(json) ?: emptyList()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to parse stored messages", e)
                emptyList()
            }
        }
    }

    private val messageListType = Types.newParameterizedType(List::class.java, ApiMessage::class.java)
    private val messageListAdapter = moshi.adapter<List<ApiMessage>>(messageListType)
    /**
     * SupervisorJob keeps one failing receipt coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Stored messages for UI observers
    private val _messagesFlow = MutableStateFlow<List<ApiMessage>>(emptyList())
    val messagesFlow: StateFlow<List<ApiMessage>> = _messagesFlow.asStateFlow()

    init {
        // Load stored messages at init.
        _messagesFlow.value = getStoredMessages()
    }

    private suspend fun sendReceipt(messageId: String) {
        val deviceKey = credentialsManager.getDeviceKey()
        // The caller still marks this id as sent after this early return, so no receipt is retried
        // for it.
        if (deviceKey.isNullOrBlank()) {
            Log.w(TAG, "Cannot send receipt - no device key")
            return
        }
        // Receipts carry Unix seconds, e.g. 1,234,567,890,123 ms becomes 1,234,567,890.
        val timestamp = System.currentTimeMillis() / 1000 // Unix seconds
        try {
            deviceApiService.sendMessageReceipt(deviceKey, messageId, timestamp)
                .onFailure { e ->
                    // Receipt failure is non-critical
                    Log.w(TAG, "Failed to send receipt for $messageId: ${e.message}")
                }
        } catch (e: Exception) {
            Log.e(TAG, "Error sending receipt for $messageId", e)
        }
    }

    /**
     * Process messages received from the API.
     * - Stores new messages locally
     * - Sends read receipts for messages that have none yet
     */
    fun processReceivedMessages(messages: List<ApiMessage>?) {
        // A null or empty list stores nothing, sends no receipts and leaves the version unchanged.
        if (messages.isNullOrEmpty()) return

        Log.d(TAG, "Processing ${messages.size} received messages")
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // Get already-sent receipts to avoid duplicate receipts
        val sentReceipts = prefs.getStringSet(KEY_RECEIPTS_SENT, emptySet())?.toMutableSet() ?: mutableSetOf()

        // Get existing stored messages
        val existingMessages = getStoredMessages().associateBy { it.id }.toMutableMap()
        var hasNewMessages = false

        for (message in messages) {
            // Check if message is new
            if (!existingMessages.containsKey(message.id)) {
                existingMessages[message.id] = message
                hasNewMessages = true
                Log.i(TAG, ">>> NEW message received: ${message.id} - ${message.subject}")
            }

            // Send receipt if not already sent
            if (!sentReceipts.contains(message.id)) {
                scope.launch {
                    sendReceipt(message.id)
                    // Add to sent receipts
                    // one coroutine at a time: two read-add-writes at once kept only the last writer's id
                    synchronized(prefs) {
                        val updatedReceipts = prefs.getStringSet(KEY_RECEIPTS_SENT, emptySet())?.toMutableSet() ?: mutableSetOf()
                        updatedReceipts.add(message.id)
                        prefs.edit().putStringSet(KEY_RECEIPTS_SENT, updatedReceipts).apply()
                    }
                }
            }
        }

        // Store all messages (not just new ones)
        if (hasNewMessages) {
            val messagesToStore = existingMessages.values.toList()
            val json = messageListAdapter.toJson(messagesToStore)

            // Atomic update:
            // 1. Get current version
            // 2. Update messages + increment version in a single transaction
            val currentVersion = prefs.getLong(KEY_VERSION, 0L)

            // Messages and version go in one editor so they are committed together.
            prefs.edit()
                .putString(KEY_MESSAGES, json)
                .putLong(KEY_VERSION, currentVersion + 1)
                .apply()

            Log.i(TAG, ">>> Stored ${messagesToStore.size} messages (version ${currentVersion + 1})")

            // Update flow for UI
            _messagesFlow.value = messagesToStore
            Log.d(TAG, "Messages flow updated, new size: ${messagesToStore.size}")
        } else {
            Log.d(TAG, "No new messages to store")
        }
    }

    /**
     * Get all stored messages from local storage.
     */
    fun getStoredMessages(): List<ApiMessage> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY_MESSAGES, null) ?: return emptyList()
        return try {
            messageListAdapter.fromJson(json) ?: emptyList()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse stored messages", e)
            emptyList()
        }
    }

    /**
     * Clear a specific message after user dismisses it.
     */
    fun clearMessage(messageId: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // An unknown id rewrites the stored list unchanged.
        val existingMessages = getStoredMessages().filter { it.id != messageId }

        val json = messageListAdapter.toJson(existingMessages)
        val currentVersion = prefs.getLong(KEY_VERSION, 0L)
        prefs.edit().putString(KEY_MESSAGES, json).putLong(KEY_VERSION, currentVersion + 1).apply()
        _messagesFlow.value = existingMessages
    }

    /**
     * Clear old messages older than the specified TTL (in seconds).
     */
    fun cleanupExpiredMessages(ttlSeconds: Long = 345600) { // Default 4 days
        val now = System.currentTimeMillis() / 1000
        val messages = getStoredMessages().filter { message ->
            // Parse timestamp from the ID's last segment
            val messageTimestamp = message.id.substringAfterLast("-").toLongOrNull()
            if (messageTimestamp != null) {
                (now - messageTimestamp) <= ttlSeconds
            } else {
                true // Keep if can't parse
            }
        }
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = messageListAdapter.toJson(messages)
        val currentVersion = prefs.getLong(KEY_VERSION, 0L)
        prefs.edit().putString(KEY_MESSAGES, json).putLong(KEY_VERSION, currentVersion + 1).apply()
        _messagesFlow.value = messages
    }
}
