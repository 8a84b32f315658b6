package example

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import app.bridge.WebAppFragment
import app.umeng.UmengManager
import info.myun.privacy.PrivacyManager
import info.myun.webapp.app.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Starts the example host app under Robolectric, agrees to the privacy dialog and prints what was
 * loaded. The AMap key comes from -Damap.key (a placeholder by default), as a host's manifest
 * meta-data would give it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class ExampleHostApp {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val key = System.getProperty("amap.key", "example-amap-key")
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        for (appInfo in listOf(info, app.applicationInfo)) {
            appInfo.metaData = (appInfo.metaData ?: Bundle()).apply { putString("com.amap.api.v2.apikey", key) }
        }

        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("Privacy")
        println("privacy dialog shown: ${dialog != null}")
        dialog?.requireView()?.findViewById<View>(R.id.privacy_agree)?.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as WebAppFragment
        val webView = (fragment.requireView() as android.view.ViewGroup).getChildAt(0) as WebView
        println("privacy agreed: ${PrivacyManager.isAgree(activity)}, dialog gone: ${activity.supportFragmentManager.findFragmentByTag("Privacy") == null}")
        println("umeng initialised: ${UmengManager.isSdkInit()}")
        println("amap key: ${app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData.getString("com.amap.api.v2.apikey")}")
        println("loaded url: ${shadowOf(webView).lastLoadedUrl}")
        println("javascript enabled: ${webView.settings.javaScriptEnabled}")
        println("\"android\" object: ${shadowOf(webView).getJavascriptInterface("android")?.javaClass?.name}")
    }
}
