/*
 * Routes WebView navigation for the hybrid container. Links whose "opentype" query parameter
 * matches one of three values leave the WebView: they go to the system browser, a new WebActivity
 * or the signing flow launched through SignActivity, and all other links load in place. Signing
 * results return to the page as JavaScript calls on the container. A back-press callback is
 * enabled only while the WebView has history and turns the system back action into WebView back
 * navigation. Load errors schedule a delayed reload on the main thread, and init reads
 * viewLifecycleOwner, so the fragment's view must exist at construction.
 */
package app.bridge

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import app.container.HybridContainer
import org.json.JSONObject

/**
 * WebApp页面加载状态
 */
class WebAppViewClient (
        private val fragment: Fragment,
        private val container: HybridContainer,
        private val webView: WebView
)
    : WebViewClient() {
    private val signLauncher : SignLauncher
    /**
     * Bound to the main looper so reloadTask runs on the UI thread, where WebView calls belong.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Starts disabled so back presses fall through to the activity until the page has history;
     * doUpdateVisitedHistory and shouldOverrideKeyEvent keep isEnabled in step with canGoBack.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            webView.goBack()
        }
    }

    init {
        // A finished signature reaches the page as ssqSignFinishedCallback with {"cId": code}; a
        // cancel calls closeWebViewCallback with no arguments.
        signLauncher = SignActivity.createLauncher(fragment.requireActivity(), object : SignCallback {
            override fun onSignResult(code: String) {
                val dataJson = JSONObject()
                dataJson.put("cId", code)
                container.callJsFunction("ssqSignFinishedCallback", arrayOf(dataJson))
            }

            override fun onSignCancel() {
                container.callJsFunction("closeWebViewCallback", arrayOf())
            }
        })
        // Registered against the fragment's view lifecycle, so the callback is removed when that
        // view is destroyed.
        fragment.requireActivity().onBackPressedDispatcher.addCallback(fragment.viewLifecycleOwner, onBackPressedCallback)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Persists cookies set by the page after every load, so they outlive the process.
        CookieManager.getInstance().flush()
        Log.d("WebAppViewClient", "AppPageFinished:$url")
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log.d("WebAppViewClient", "AppPageStarted:$url")
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // Removing before posting keeps at most one pending reload: several errors in quick
        // succession give a single reload 3000 ms after the last one.
        mainHandler.removeCallbacks(reloadTask)
        mainHandler.postDelayed(reloadTask, 3000)
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        // Recomputed on every history change so back is intercepted only when there is a page to
        // return to.
        onBackPressedCallback.isEnabled = webView.canGoBack()
    }

    override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
        onBackPressedCallback.isEnabled = webView.canGoBack()
        return super.shouldOverrideKeyEvent(view, event)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Dispatch depends only on this parameter; a missing or unknown value falls through to
        // false and the WebView loads the URL itself.
        val openType = Uri.parse(url).getQueryParameter(URL_PARAM_OPEN_TYPE)
        when (openType) {
            OPEN_TYPE_BROWSER -> {
                //调用系统浏览器处理网页
                try {
                    // True is returned even when no activity can handle the intent, so the WebView
                    // never loads a browser-bound URL.
                    fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    Log.e("WebAppViewClient", "没有可用的Web浏览器", e)
                }
                return true
            }
            OPEN_TYPE_IN_WEB_WINDOW -> {
                //窗口内打开，判断是否是签名服务，如果是签名服务则使用签名框架完成签名
                var uri : Uri? = null
                try {
                    uri = Uri.parse(url)
                } catch (e : Exception) {
                    Log.e("SignActivity", "解析签名服务的Url失败")
                    e.printStackTrace()
                }
                // A return_url parameter marks the URL for signing; without it, or if parsing
                // failed and uri is null, the page opens in a separate WebActivity.
                val returnUrl = uri?.getQueryParameter("return_url")
                if (returnUrl != null) {
                    signLauncher.launch(url)
                } else {
                    WebActivity.open(fragment.requireContext(), url)
                }
                return true
            }
            OPEN_TYPE_IN_SIGN_WINDOW -> {
                //签名窗口打开
                signLauncher.launch(url)
                return true
            }
        }
        return false
    }

    /**
     * Held as a property so the same instance can be cancelled with removeCallbacks; it reloads
     * whatever page webView holds at that moment.
     */
    private val reloadTask = Runnable {
        Log.w("WebAppViewClient", "应用尝试重新加载")
        webView.reload()
    }

    companion object {
        private const val URL_PARAM_OPEN_TYPE = "opentype"
        private const val OPEN_TYPE_BROWSER = "brower"
        private const val OPEN_TYPE_IN_WEB_WINDOW = "inwk"
        private const val OPEN_TYPE_IN_SIGN_WINDOW = "inwk2"
    }
}
