/*
 * Declares the calls a WebView page can make into the map module. The @JavascriptInterface
 * annotation on each method lets page script call it once an implementation is added to the
 * WebView. Arguments arrive as JSON text.
 */
package map.amap

import android.webkit.JavascriptInterface

interface MapsObjectInterface {
    /**
     * Exposed to page JavaScript; the fix is sent to getUserLocationCallback2.
     */
    @JavascriptInterface
    fun getUserLocation2()

    /**
     * Exposed to page JavaScript; the chosen place is sent to the showChooseMap callbacks.
     */
    @JavascriptInterface
    fun showChooseMap(paramJson: String)

    /**
     * Exposed to page JavaScript, which passes sellerName, dLat and dLng as JSON.
     */
    @JavascriptInterface
    fun showMap(paramJson: String)
}
