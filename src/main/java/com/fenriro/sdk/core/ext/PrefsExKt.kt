/*
 * Typed get and put for SharedPreferences, with the type chosen at runtime from the default value
 * or the value given.
 */
package com.fenriro.sdk.core.ext

import android.content.SharedPreferences

fun <T> SharedPreferences.get(
    key: String,
    defaultValue: T
): T = with(this) {
    // The result is cast back to T without a check, so T must match the type of defaultValue.
    return when (defaultValue) {
        is Boolean -> getBoolean(key, defaultValue)
        is Int -> getInt(key, defaultValue)
        is Long -> getLong(key, defaultValue)
        is Float -> getFloat(key, defaultValue)
        is String -> getString(key, defaultValue) ?: defaultValue
        else -> throw IllegalArgumentException("Not supported type")
    } as T
}

/**
 * Types other than the five listed throw IllegalArgumentException before anything is written.
 */
inline fun <reified T> SharedPreferences.put(
    key: String,
    value: T
) = with(edit()) {
    when (value) {
        is Boolean -> putBoolean(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Float -> putFloat(key, value)
        is String -> putString(key, value)
        else -> throw IllegalArgumentException("Not supported type")
    }
    // apply commits the change in memory now and writes it to disk in the background.
    apply()
}
