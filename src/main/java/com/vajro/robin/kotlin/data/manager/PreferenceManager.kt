/*
 * The app's settings over its SharedPreferences, set up by the Application. put stores each value
 * as its own type, and get returns what is stored whatever its type, or the default when the key
 * is absent.
 */
package com.vajro.robin.kotlin.data.manager

import android.content.Context
import android.content.SharedPreferences

object PreferenceManager {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    }

    fun get(key: String, default: Any): Any = preferences.all[key] ?: default

    fun put(key: String, value: Any) {
        val editor = preferences.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }
}
