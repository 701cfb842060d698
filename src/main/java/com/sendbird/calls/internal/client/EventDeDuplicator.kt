/*
 * Tracks recently seen message ids so that repeated push messages can be recognised. isProcessed
 * both checks an id and records it. The set is capped at MAX_MESSAGE_ID_SIZE, and when a Context
 * is given it is loaded from and saved back through PrefManager.
 */
package com.sendbird.calls.internal.client

import android.content.Context
import com.sendbird.calls.internal.util.Logger
import com.sendbird.calls.internal.util.PrefManager
import java.util.Collections
import java.util.LinkedHashSet

class EventDeDuplicator(private val context: Context?) {
    /**
     * A LinkedHashSet keeps insertion order, which decides which id is evicted first.
     */
    private val messageIds: MutableSet<String>

    init {
        messageIds = if (context != null) {
            val savedMessageIds = PrefManager.getInstance(context).messageIds
            if (savedMessageIds != null) {
                Collections.synchronizedSet(
                    LinkedHashSet<String>(savedMessageIds)
                )
            } else Collections.synchronizedSet(LinkedHashSet<String>())
        } else {
            Collections.synchronizedSet(LinkedHashSet<String>()) // For testing
        }
    }

    internal fun getMessageIdsSize(): Int {
        return messageIds.size
    }

    @Synchronized
    internal fun isProcessed(messageId: String): Boolean {
        Logger.v("[EventDeDuplicator] [Start] isProcessed() => mMessageIds(size: " + messageIds.size + ")")
        var result = false
        // Empty ids are never recorded and always count as not yet processed.
        if (messageId.isEmpty()) {
            return result
        }
        // A repeated id is not re-added, so it keeps its original position for eviction.
        if (messageIds.contains(messageId)) {
            result = true
        } else {
            // Example: with 100 ids stored, a new id evicts the first one ever inserted and then
            // brings the count back to 100.
            if (messageIds.size >= MAX_MESSAGE_ID_SIZE) {
                val firstMessageId: String = messageIds.iterator().next()
                if (messageIds.remove(firstMessageId)) {
                    Logger.v("[EventDeDuplicator] isProcessed() => RemovedFirstMessageId: $firstMessageId")
                }
            }
            messageIds.add(messageId)
            Logger.v("[EventDeDuplicator] isProcessed() => AddedMessageId: $messageId")
        }
        if (context != null) {
            // The set is saved on every call with a non-empty id, hits included.
            PrefManager.getInstance(context).messageIds = messageIds
        }
        Logger.v("[EventDeDuplicator] isProcessed() => $result")
        Logger.v("[EventDeDuplicator] [End] isProcessed() => mMessageIds(size: " + messageIds.size + ")")
        return result
    }

    companion object {
        internal val MAX_MESSAGE_ID_SIZE = 100
    }
}
