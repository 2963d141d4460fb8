/*
 * Helpers over org.json: getters that return null instead of throwing, and loops that turn a
 * JSONArray into an IntArray or a List by index.
 */
package com.fenriro.sdk.core.ext

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "JsonEx"

/**
 * Each OrNull getter catches JSONException, logs a warning and returns null, so a missing key and
 * a value that cannot be coerced give the same result.
 */
fun JSONObject.getJSONArrayOrNull(key: String): JSONArray? {
    return try {
        getJSONArray(key)
    } catch (e: JSONException) {
        Log.w(TAG, "Key: $key not exist")
        null
    }
}

fun JSONObject.getLongOrNull(key: String): Long? {
    return try {
        getLong(key)
    } catch (e: JSONException) {
        Log.w(TAG, "Key: $key not exist")
        null
    }
}

fun JSONObject.getIntOrNull(key: String): Int? {
    return try {
        getInt(key)
    } catch (e: JSONException) {
        Log.w(TAG, "Key: $key not exist")
        null
    }
}

/**
 * Reads the value as a double and narrows it, so large or very precise numbers lose precision.
 */
fun JSONObject.getFloatOrNull(key: String): Float? {
    return try {
        getDouble(key).toFloat()
    } catch (e: JSONException) {
        Log.w(TAG, "Key: $key not exist")
        null
    }
}

fun JSONObject.getObjectOrNull(key: String): JSONObject? {
    return try {
        getJSONObject(key)
    } catch (e: JSONException) {
        Log.w(TAG, "Key: $key not exist")
        null
    }
}

fun JSONObject.getStringOrNull(key: String): String? {
    return try {
        // org.json returns the text "null" for a JSON null, so that text is turned into a Kotlin
        // null; a real string "null" is dropped the same way.
        getString(key).takeIf { it != "null" }
    } catch (e: JSONException) {
        Log.w(TAG, "Key: $key not exist")
        null
    }
}

fun JSONObject.getBooleanOrNull(key: String): Boolean? {
    return try {
        getBoolean(key)
    } catch (e: JSONException) {
        Log.w(TAG, "Key: $key not exist")
        null
    }
}

/**
 * Unlike getFloatOrNull, this throws JSONException when the key is missing.
 */
fun JSONObject.getFloat(key: String) = getDouble(key).toFloat()

fun JSONArray.getIntArray(): IntArray {
    val list = mutableListOf<Int>()
    repeat(length()) {
        // optInt yields 0 for an element that is not a number, so [1, "x"] becomes [1, 0].
        list.add(optInt(it))
    }
    return list.toIntArray()
}

/**
 * The transform gets the array and an index, so the caller picks the typed getter for each
 * element.
 */
fun <T> JSONArray.map(transform: (JSONArray, Int) -> T): List<T> {
    val list = mutableListOf<T>()
    repeat(length()) {
        list.add(transform(this, it))
    }
    return list
}

fun <T> JSONArray.mapObjects(transform: (JSONObject) -> T): List<T> {
    val list = mutableListOf<T>()
    repeat(length()) {
        // getJSONObject throws JSONException if any element is not an object, which stops the
        // whole mapping.
        val raw = getJSONObject(it)
        list.add(transform(raw))
    }
    return list
}

fun <T> JSONArray.mapNotNullObjects(transform: (JSONObject) -> T?): List<T> {
    val list = mutableListOf<T>()
    repeat(length()) {
        val raw = getJSONObject(it)
        // Results that are null are skipped, so the list can be shorter than the array.
        transform(raw)?.let { converted -> list.add(converted) }
    }
    return list
}
