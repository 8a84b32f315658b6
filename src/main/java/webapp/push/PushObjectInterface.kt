/*
 * Exposes the push-token getter to WebView JavaScript through @JavascriptInterface.
 */
package webapp.push

import android.webkit.JavascriptInterface
import org.json.JSONException

interface PushObjectInterface {
    @JavascriptInterface
    @Throws(JSONException::class)
    fun getDeviceToken(): String
}
