package app.immersion

import android.webkit.JavascriptInterface

interface ImmersionObjectInterface {
    /**
     * 设置状态栏颜色
     */
    @JavascriptInterface
    fun setStatusBarColor(paramsJson: String)

    /**
     * 同setStatusBarColor
     */
    @JavascriptInterface
    fun setStarusBarColor(paramsJson: String)
}
