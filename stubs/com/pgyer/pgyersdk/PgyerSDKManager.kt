// Stand-in for the Pgyer SDK (not served by Maven Central): the update check, done over HTTP.
//
// The app names its update server in its manifest:
//     <meta-data android:name="PGYER_UPDATE_URL" android:value="http://host:port/path" />
// The check asks GET <PGYER_UPDATE_URL>?packageName=<package> and reads a JSON object:
//     {"buildVersionNo":"12","versionName":"1.2.0","notes":"...","downloadUrl":"http://.../app.apk"}
// for the newest build of the app, or {} when the server has none. Any other HTTP status than
// 2xx, a network error or an unreadable answer is a failure.
package com.pgyer.pgyersdk

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.pgyer.pgyersdk.callback.CheckoutCallBack
import com.pgyer.pgyersdk.model.CheckSoftModel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

object PgyerSDKManager {

    /** Manifest meta-data of the application that names the update server. */
    const val META_UPDATE_URL = "PGYER_UPDATE_URL"

    private val okHttpClient = OkHttpClient()

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Asks the update server for the newest build of this app; the callback runs on the main thread.
     */
    fun checkSoftwareUpdate(activity: Activity, callBack: CheckoutCallBack) {
        val packageName = activity.packageName
        // The server comes from this app's PGYER_UPDATE_URL meta-data and is asked directly,
        // unlike the Pgyer SDK, which asks the Pgyer service.
        val server = activity.packageManager
            .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(META_UPDATE_URL)
        val url = server?.toHttpUrlOrNull()
        if (url == null) {
            callBack.onFail("更新地址未配置: $META_UPDATE_URL")
            return
        }
        val request = Request.Builder()
            .url(url.newBuilder().addQueryParameter("packageName", packageName).build())
            .build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val answer = try {
                    response.use { read(it, callBack) }
                } catch (e: Exception) {
                    Runnable { callBack.onFail("检查更新失败: ${e.message}") }
                }
                handler.post(answer)
            }

            override fun onFailure(call: Call, e: IOException) {
                handler.post { callBack.onFail("网络异常: ${e.message}") }
            }
        })
    }

    // Turns the server's answer into the callback call to run on the main thread.
    private fun read(response: Response, callBack: CheckoutCallBack): Runnable {
        if (!response.isSuccessful) {
            val code = response.code
            return Runnable { callBack.onFail("检查更新失败: HTTP $code") }
        }
        val json = JSONObject(response.body!!.string())
        if (!json.has("buildVersionNo")) {
            return Runnable { callBack.onNonentityVersionExist("没有可用的版本") }
        }
        val model = CheckSoftModel(
            json.getString("buildVersionNo"),
            json.optString("versionName"),
            json.optString("notes"),
            json.getString("downloadUrl")
        )
        return Runnable { callBack.onNewVersionExist(model) }
    }
}
