/*
 * Exposes a share entry point to WebView JavaScript that takes a JSON string of share parameters.
 */
package webapp.share

import android.webkit.JavascriptInterface

interface ShareObjectInterface {
    @JavascriptInterface
    fun shareWithApp(paramsJson: String)
}
