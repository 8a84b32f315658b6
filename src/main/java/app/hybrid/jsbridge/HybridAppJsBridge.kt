/*
 * Exposes push, map and share operations to WebView JavaScript through @JavascriptInterface
 * methods. Each method forwards its arguments unchanged to one of three modules built from the
 * same container.
 */
package app.hybrid.jsbridge

import android.webkit.JavascriptInterface
import app.container.HybridContainer
import app.hybrid.android.AndroidExtensionObject
import map.amap.MapsObjectInterface
import org.json.JSONException
import webapp.push.PushModule
import webapp.push.PushObjectInterface
import webapp.share.ShareObjectInterface
import webapp.share.ShareWXModule
import map.amap.AMapsModule

/**
 * The one container goes to the base class and to all three modules, so they share it.
 */
class HybridAppJsBridge(container: HybridContainer): AndroidExtensionObject(container),
    ShareObjectInterface, MapsObjectInterface, PushObjectInterface{

    //微信分享模块
    private val shareModule: ShareWXModule = ShareWXModule(container)

    //地图模块
    private val mapsModule: AMapsModule = AMapsModule(container)

    //推送模块
    private val pushModule: PushModule = PushModule(container)

    @JavascriptInterface
    @Throws(JSONException::class)
    override fun getDeviceToken(): String {
        // The token string is returned as is, and any JSONException propagates to the caller.
        return pushModule.getDeviceToken()
    }

    @JavascriptInterface
    override fun getUserLocation2() {
        // Returns Unit, so JavaScript receives no value directly from this call.
        mapsModule.getUserLocation2()
    }

    @JavascriptInterface
    override fun shareWithApp(paramsJson: String) {
        // The JSON string is passed unparsed, so any parsing is done inside the module.
        shareModule.shareWithApp(paramsJson)
    }

    @JavascriptInterface
    override fun showChooseMap(paramJson: String) {
        mapsModule.showChooseMap(paramJson)
    }

    @JavascriptInterface
    override fun showMap(paramJson: String) {
        mapsModule.showMap(paramJson)
    }
}
