/*
 * Keeps one replaceable Gson used by the helpers here to turn JSON strings into reified types.
 * Also parses strings into JSONObject without throwing, and logs errors tagged with the caller's
 * class name.
 */
package app.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.container.HybridLogManager
import app.container.HybridObject
import org.json.JSONObject
import java.io.IOException
import java.text.ParseException

@PublishedApi
internal var defaultJsonConverter: Gson = Gson()

/**
 * Replaces the module-wide converter, so every later default-converter call uses it, whichever
 * object set it.
 */
fun HybridObject.setHybridDefaultJsonConverter(converter: Gson) {
    defaultJsonConverter = converter
}

fun String.toJsonObject(): JSONObject {
    return try {
        JSONObject(this)
    } catch (e: Exception) {
        // Any parse failure yields an empty object, so callers using opt getters get their
        // fallback values.
        JSONObject()
    }
}

inline fun <reified T> String.toParams(jsonConverter: Gson = defaultJsonConverter): T {
    // The anonymous TypeToken subclass keeps T's generic arguments, so List<Foo> parses into Foo
    // items.
    return jsonConverter.fromJson(this, object : TypeToken<T>() {}.type)
}

inline fun <reified T> HybridObject.fromJson(json: String, jsonConverter: Gson = defaultJsonConverter): T {
    return jsonConverter.fromJson(json, object : TypeToken<T>() {}.type)
}

@Throws(IOException::class, ParseException::class)
fun HybridObject.logError(message: String, throwable: Throwable? = null) {
    val context = getWebAppContainer().requireContext()
    val tag = this::class.java.simpleName
    HybridLogManager.error(context, tag, message, throwable)
}
