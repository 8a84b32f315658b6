// Stand-in for the Umeng push SDK (the served 6.0.1 does not work with Umeng common 9.x): registration
// issues this install a token, kept in SharedPreferences, and answers it through the callback on the
// main thread.
package com.umeng.message

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.umeng.message.api.UPushRegisterCallback
import java.util.UUID

class PushAgent private constructor(private val context: Context) {

    fun register(callback: UPushRegisterCallback) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The token is a random UUID made on the device, not one issued by Umeng's servers, and
        // onFailure is never called.
        val token = prefs.getString(KEY_DEVICE_TOKEN, null)
            ?: UUID.randomUUID().toString().replace("-", "").also {
                prefs.edit().putString(KEY_DEVICE_TOKEN, it).apply()
            }
        Handler(Looper.getMainLooper()).post { callback.onSuccess(token) }
    }

    companion object {
        private const val PREFS_NAME = "umeng_push"
        private const val KEY_DEVICE_TOKEN = "device_token"

        @JvmStatic
        fun getInstance(context: Context) = PushAgent(context.applicationContext)
    }
}
