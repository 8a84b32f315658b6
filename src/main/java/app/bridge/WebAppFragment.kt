package app.bridge

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.container.HybridContainer
import app.util.defaultJsonConverter
import info.myun.webapp.HybridLifecycleObject
import info.myun.webapp.app.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * WebApp页面：WebView加载url，并向页面提供JavascriptInterfaceFactory创建的对象。
 * The page's objects and the chrome client register for activity results in onCreate, while the
 * fragment may still register.
 */
class WebAppFragment : Fragment(), HybridContainer {

    private val lifecycleObjects = mutableListOf<HybridLifecycleObject>()
    private lateinit var javascriptInterfaces: Map<String, Any>
    private lateinit var chromeClient: FileChooserChromeClient
    private lateinit var webView: WebView
    private lateinit var launchImage: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chromeClient = object : FileChooserChromeClient(this) {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // A separate WebActivity shows the page title in its bar.
                (activity as? WebActivity)?.title = title
            }
        }
        val factory = requireArguments().getSerializable(ARG_FACTORY) as JavascriptInterfaceFactory
        javascriptInterfaces = factory.create(this)
        lifecycleObjects.forEach { it.onRegisterForActivityResult(this) }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        launchImage = ImageView(requireContext())
        launchImage.setImageResource(R.drawable.webapp_launch_image)
        launchImage.scaleType = ImageView.ScaleType.FIT_XY
        return FrameLayout(requireContext()).apply {
            addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            addView(launchImage, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
    }

    @SuppressLint("JavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView.webViewClient = WebAppViewClient(this, this, webView)
        webView.webChromeClient = chromeClient
        javascriptInterfaces.forEach { (name, obj) -> webView.addJavascriptInterface(obj, name) }
        webView.loadUrl(requireArguments().getString(ARG_URL)!!)
    }

    override fun addLifecycleObject(`object`: HybridLifecycleObject) {
        lifecycleObjects.add(`object`)
    }

    override fun callJsFunction(function: String, params: Array<Any?>, callback: ((String?) -> Unit)?) {
        val args = params.joinToString(",") { toJsValue(it) }
        webView.evaluateJavascript("$function($args)") { callback?.invoke(it) }
    }

    /**
     * 移除启动图片
     */
    fun removeLaunchImage() {
        launchImage.visibility = View.GONE
    }

    private fun toJsValue(param: Any?): String {
        return when (param) {
            null -> "null"
            is String -> JSONObject.quote(param)
            is JSONObject, is JSONArray, is Number, is Boolean -> param.toString()
            else -> defaultJsonConverter.toJson(param)
        }
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_FACTORY = "factory"

        fun newInstance(url: String, factory: JavascriptInterfaceFactory): WebAppFragment {
            return WebAppFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putSerializable(ARG_FACTORY, factory)
                }
            }
        }
    }
}
