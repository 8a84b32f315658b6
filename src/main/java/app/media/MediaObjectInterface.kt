/*
 * Declares the two image-saving methods exposed to WebView script and the names used for their
 * script callbacks.
 */
package app.media

import android.webkit.JavascriptInterface

/**
 * 提供图片保存相关的 JavaScript 接口定义
 */
interface MediaObjectInterface {
    @JavascriptInterface
    fun saveImage(url: String)

    @JavascriptInterface
    fun saveImage2(paramsJson: String)

    companion object {
        const val METHOD_SAVE_IMAGE = "saveImage"
        const val METHOD_SAVE_IMAGE_2 = "saveImage2"
        const val CALLBACK_SAVE_IMAGE_2 = "saveImageCallback2"
    }
}
