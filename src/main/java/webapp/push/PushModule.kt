/*
 * Reads the device push token from DeviceHelper and wraps it in a JSON object with DeviceType
 * fixed at 2. It sends that JSON to the page's getDeviceToken JavaScript callback and also returns
 * the same string.
 */
package webapp.push

import app.umeng.push.DeviceHelper
import org.json.JSONException
import org.json.JSONObject
import app.container.HybridContainer
import app.container.HybridObject

/**
 * 向网页提供设备推送 token，同时回调给 JS。
 */
class PushModule(container: HybridContainer) : HybridObject(container), PushObjectInterface {
    @Throws(JSONException::class)
    override fun getDeviceToken(): String {
        val token = DeviceHelper.getDeviceToken()
        val body = JSONObject().apply {
            put("DeviceType", 2)
            put("DeviceToken", token)
        }
        // The page gets the token both here, asynchronously, and through the return value.
        callJsFunctionCallback(
            name = "getDeviceToken",
            param = body.toString(),
        )
        return body.toString()
    }
}
