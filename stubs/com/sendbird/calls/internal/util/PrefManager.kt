// Stand-in for com.sendbird.calls.internal.util.PrefManager of the SendBird Calls SDK (not
// served): the SDK's preferences; here the ids of the push messages already handled, kept in
// their order (oldest first) in SharedPreferences.
package com.sendbird.calls.internal.util

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONException

class PrefManager private constructor(context: Context) {

    private val preferences: SharedPreferences =
        (context.applicationContext ?: context).getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** The handled push message ids, oldest first; null when none were saved. */
    var messageIds: Set<String>?
        get() {
            val saved = preferences.getString(KEY_MESSAGE_IDS, null) ?: return null
            return try {
                val array = JSONArray(saved)
                val ids = LinkedHashSet<String>()
                for (i in 0 until array.length()) {
                    ids.add(array.getString(i))
                }
                ids
            } catch (e: JSONException) {
                null
            }
        }
        set(value) {
            if (value == null) {
                preferences.edit().remove(KEY_MESSAGE_IDS).apply()
            } else {
                val array = JSONArray()
                synchronized(value) { value.forEach { array.put(it) } }
                preferences.edit().putString(KEY_MESSAGE_IDS, array.toString()).apply()
            }
        }

    companion object {
        private const val PREFERENCES_NAME = "com.sendbird.calls.preferences"
        private const val KEY_MESSAGE_IDS = "message_ids"

        @Volatile
        private var instance: PrefManager? = null

        fun getInstance(context: Context): PrefManager =
            instance ?: synchronized(this) {
                instance ?: PrefManager(context).also { instance = it }
            }
    }
}
