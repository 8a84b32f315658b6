package app.bridge

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.launch.launchApp
import info.myun.webapp.app.R

/**
 * 独立的网页窗口：showNav时显示带返回和页面标题的导航栏；isNormal时为不带JavaScript桥的第三方网页。
 */
class WebActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(EXTRA_URL)!!
        if (intent.getBooleanExtra(EXTRA_SHOW_NAV, false)) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            title = ""
        } else {
            supportActionBar?.hide()
        }
        if (intent.getBooleanExtra(EXTRA_IS_NORMAL, false)) {
            val webView = WebView(this)
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = WebViewClient()
            webView.webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    this@WebActivity.title = title
                }
            }
            setContentView(webView)
            webView.loadUrl(url)
        } else {
            setContentView(FrameLayout(this).apply { id = R.id.container })
            if (savedInstanceState == null) {
                launchApp(url)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_SHOW_NAV = "showNav"
        private const val EXTRA_IS_NORMAL = "isNormal"

        fun open(context: Context, url: String, showNav: Boolean = false, isNormal: Boolean = false) {
            val intent = Intent(context, WebActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_SHOW_NAV, showNav)
                .putExtra(EXTRA_IS_NORMAL, isNormal)
            context.startActivity(intent)
        }
    }
}
