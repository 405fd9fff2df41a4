package com.dordalio.questiondiary

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * The security keys (other devices' ids) added in AddSecurityKeyActivity, kept in
 * SharedPreferences as a JSON array in the order they were added.
 */
object SecurityKeyUtil {
    private const val PREF_KEY = "security_key"
    private const val PREF_KEYS_KEY = "keys"

    data class SecurityKey(val androidId: String, val time: Long)

    /**
     * A key added again replaces the one kept before.
     */
    fun addSecurityKey(context: Context, securityKey: SecurityKey) {
        val keys = getSecurityKeys(context).filter { it.androidId != securityKey.androidId } + securityKey
        val array = JSONArray()
        keys.forEach { array.put(JSONObject().put("android_id", it.androidId).put("time", it.time)) }
        getSharedPreferences(context).edit().putString(PREF_KEYS_KEY, array.toString()).apply()
    }

    fun getSecurityKeys(context: Context): List<SecurityKey> {
        val array = JSONArray(getSharedPreferences(context).getString(PREF_KEYS_KEY, "[]"))
        return (0 until array.length()).map {
            val obj = array.getJSONObject(it)
            SecurityKey(obj.getString("android_id"), obj.getLong("time"))
        }
    }

    private fun getSharedPreferences(context: Context) =
        context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
}
