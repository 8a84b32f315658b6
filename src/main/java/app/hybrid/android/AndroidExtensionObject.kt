/*
 * Exposes one JavaScript-callable object that joins the base AndroidObject bridge with immersion,
 * launch and media features. Each annotated method passes its raw argument, usually a JSON string,
 * unchanged to a module built on the same container, so parsing and effects live in those modules.
 * getAppInfo is the only method with logic of its own, and it replies through a callback rather
 * than a return value.
 */
package app.hybrid.android

import android.webkit.JavascriptInterface
import app.container.HybridContainer
import app.data.DataModule
import app.data.DataObjectInterface
import app.immersion.ImmersionModule
import app.immersion.ImmersionObjectInterface
import app.launch2.LaunchModule
import app.launch2.LaunchObjectInterface
import app.media.MediaModule
import app.media.MediaObjectInterface
import org.json.JSONObject

open class AndroidExtensionObject(container: HybridContainer) : AndroidObject(container), DataObjectInterface,
    ImmersionObjectInterface, LaunchObjectInterface, MediaObjectInterface {

    private val dataModule = DataModule(container)
    private val immersionModule = ImmersionModule(container)
    private val launchModule = LaunchModule(container)
    private val mediaModule = MediaModule(container)

    /**
     * The annotation is repeated on every override because WebView exposes only methods that carry
     * it themselves.
     */
    @JavascriptInterface
    override fun removeLaunchImage() {
        launchModule.removeLaunchImage()
    }

    @JavascriptInterface
    override fun saveImage(url: String) {
        mediaModule.saveImage(url)
    }

    @JavascriptInterface
    override fun saveImage2(paramsJson: String) {
        mediaModule.saveImage2(paramsJson)
    }

    @JavascriptInterface
    override fun setStarusBarColor(paramsJson: String) {
        immersionModule.setStarusBarColor(paramsJson)
    }

    @JavascriptInterface
    override fun setStatusBarColor(paramsJson: String) {
        immersionModule.setStatusBarColor(paramsJson)
    }

    /**
     * The module's Boolean goes straight back to the calling script.
     */
    @JavascriptInterface
    override fun showAdPage(paramsJson: String): Boolean {
        return launchModule.showAdPage(paramsJson)
    }

    @JavascriptInterface
    override fun showGuidePage(paramsJson: String) {
        launchModule.showGuidePage(paramsJson)
    }

    @JavascriptInterface
    open fun getAppInfo() {
        // Replies through callJsFunctionCallback with {"version": name, "build": code}; any
        // exception sends "{}" under the same name, so the page still gets an answer.
        try {
            val infoJson = JSONObject()
            infoJson.put("version", this.getVersionName())
            infoJson.put("build", this.getVersionCode())
            callJsFunctionCallback("getAppInfo", infoJson.toString())
        } catch (e: Exception) {
            callJsFunctionCallback("getAppInfo", "{}")
        }
    }
}
