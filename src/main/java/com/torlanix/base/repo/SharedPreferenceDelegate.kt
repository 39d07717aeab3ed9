/*
 * Backs Kotlin properties with SharedPreferences. SharedPreferenceDelegate picks the typed getter
 * or setter from the runtime type of the default or the written value.
 * SerializedJsonObjectDelegate wraps a String delegate with Gson, so any object is stored as JSON
 * text.
 */
package com.torlanix.base.repo

import android.content.SharedPreferences
import com.google.gson.Gson
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property kept in [prefs] under [key] (Boolean, String, Int, Long or Float), [default] until written. */
class SharedPreferenceDelegate<T>(
    private val prefs: SharedPreferences,
    private val key: String,
    private val default: T,
) : ReadWriteProperty<Any?, T> {

    /**
     * The branch follows the default's runtime type, and a null default is read as a String.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is Boolean -> prefs.getBoolean(key, default)
        is Int -> prefs.getInt(key, default)
        is Long -> prefs.getLong(key, default)
        is Float -> prefs.getFloat(key, default)
        else -> prefs.getString(key, default as String?)
    } as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value as String?)
        }
        // apply writes to disk in the background, while the new value can be read back at once.
        editor.apply()
    }
}

/** A value kept as JSON text through [delegate], read and written with Gson as [type]. */
class SerializedJsonObjectDelegate<T>(
    private val delegate: SharedPreferenceDelegate<String>,
    private val type: Type,
) : ReadWriteProperty<Any?, T> {
    private val gson = Gson()

    /**
     * The text is parsed on every read, so an object changed in place must be set again to be
     * kept.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = gson.fromJson(delegate.getValue(thisRef, property), type)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        delegate.setValue(thisRef, property, gson.toJson(value))
    }
}
