package app.bridge

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

/**
 * 签名窗口：加载签名页面，页面跳转到url中的return_url时结束，并返回return_url中的cId。
 */
class SignActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL)!!
        val returnUrl = Uri.parse(url).getQueryParameter("return_url")
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (returnUrl != null && url.startsWith(returnUrl)) {
                    val code = Uri.parse(url).getQueryParameter(RETURN_PARAM_CODE) ?: ""
                    setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_CODE, code))
                    finish()
                    return true
                }
                return false
            }
        }
        setContentView(webView)
        webView.loadUrl(url)
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_CODE = "code"
        private const val RETURN_PARAM_CODE = "cId"

        /**
         * Registers on the activity's registry under one key, so it may run in any state: a later launcher
         * takes the place of the earlier one, and a result that arrives after recreation reaches it.
         */
        fun createLauncher(activity: FragmentActivity, callback: SignCallback): SignLauncher {
            val launcher = activity.activityResultRegistry.register(SignActivity::class.java.name, ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    callback.onSignResult(it.data?.getStringExtra(EXTRA_CODE) ?: "")
                } else {
                    callback.onSignCancel()
                }
            }
            return object : SignLauncher {
                override fun launch(url: String) {
                    launcher.launch(Intent(activity, SignActivity::class.java).putExtra(EXTRA_URL, url))
                }
            }
        }
    }
}
