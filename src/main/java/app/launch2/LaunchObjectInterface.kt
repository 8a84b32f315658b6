/*
 * Declares the JavaScript-callable launch hooks: showing an ad page, showing a guide page, and
 * removing the launch image.
 */
package app.launch2

import android.webkit.JavascriptInterface

interface LaunchObjectInterface {
    /**
     * 广告页面
     */
    @JavascriptInterface
    fun showAdPage(paramsJson: String): Boolean

    /**
     * 引导页面
     */
    @JavascriptInterface
    fun showGuidePage(paramsJson: String)
    /**
     * 移除启动图片
     */
    @JavascriptInterface
    fun removeLaunchImage()
}
