/*
 * Base set of JavaScript-callable methods attached to a HybridContainer. They cover phone calls,
 * the clipboard, cookies, version info and opening other apps or pages. Context and activity come
 * from the inherited requireContext and requireActivity. A method reports its outcome as a Boolean
 * returned to the script, through callJsFunctionCallback under its own name, or both, as
 * getPasteboard and savePasteboard do.
 */
package app.hybrid.android

import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.net.Uri
import android.content.Intent
import android.widget.Toast
import app.container.HybridContainer
import info.myun.webapp.HybridLifecycleObject
import app.device.AppModule
import app.util.toJsonObject
import app.bridge.WebActivity
import org.json.JSONObject

open class AndroidObject(private val webApp: HybridContainer) : HybridLifecycleObject(webApp) {

    @JavascriptInterface
    fun callPhone(phoneJson: String): Boolean {
        try {
            val json = JSONObject(phoneJson)
            val phone = json.getString("phone")
            if (!AppModule.callPhone(requireContext(), phone)) return false
        } catch (e: Exception) {
            return false
        }
        return true
    }

    @JavascriptInterface
    fun flushCookie() {
        CookieManager.getInstance().flush()
    }

    @JavascriptInterface
    fun getPasteboard() : String {
        // A null clipboard becomes an empty string, so neither the callback value nor the return
        // value is null.
        val text = AppModule.getClipboardText(requireContext()) ?: ""
        val params = JSONObject()
        params.put("value", text)
        callJsFunctionCallback("getPasteboard", params.toString())
        return text
    }

    @JavascriptInterface
    fun getVersionCode(): Long {
        return AppModule.getAppVersionCode(requireContext())
    }

    @JavascriptInterface
    fun getVersionName(): String {
        return AppModule.getAppVersionName(requireContext())
    }

    @JavascriptInterface
    fun jumpThirdAppData(paramJson: String): Boolean {
        val params = JSONObject(paramJson)
        // packageId takes precedence: when it is non-empty the scheme is never tried, even if the
        // package has no launch intent. Missing keys read as empty, so with neither key the method
        // returns false.
        val packageId: String = params.optString("packageId")
        val scheme: String = params.optString("scheme")
        if (packageId.isNotEmpty()) {
            val launchIntent =
                requireActivity().packageManager.getLaunchIntentForPackage(packageId)
            return if (launchIntent != null) {
                // NEW_TASK lets the other app start in its own task instead of this app's stack.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                requireActivity().startActivity(launchIntent)
                true
            } else {
                false
            }
        }
        if (scheme.isNotEmpty()) {
            try {
                val browserIntent = Intent(Intent.ACTION_VIEW)
                browserIntent.data = Uri.parse(scheme)
                requireActivity().startActivity(browserIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            return true
        }
        return false
    }

    @JavascriptInterface
    open fun openThirdPage(paramJson: String) {
        // Returns without doing anything when url is missing or empty.
        val openUrl = paramJson.toJsonObject().optString("url").ifEmpty { return }
        if (openUrl.startsWith("app://")) {
            val pm = requireContext().packageManager
            val packageName = openUrl.substring(6)
            val pmIntent = pm.getLaunchIntentForPackage(packageName)
            if (pmIntent != null) {
                pmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                requireContext().startActivity(pmIntent)
            } else {
                Toast.makeText(requireContext(), "应用未安装", Toast.LENGTH_SHORT).show()
            }
        } else {
            //内置网页打开
            WebActivity.open(requireContext(), openUrl, showNav = true, isNormal = true)
        }
    }

    @JavascriptInterface
    fun savePasteboard(text : String?) : Boolean {
        val result = AppModule.setClipboardText(requireContext(), text)
        if (result) {
            // The page receives the result as "1" or "0", and the same Boolean is also returned.
            callJsFunctionCallback("savePasteboard", "1")
        } else {
            callJsFunctionCallback("savePasteboard", "0")
        }
        return result
    }

    fun release() {

    }
}
