/*
 * Gives bridge tests a hosted page without a real host app. A test class extends WebAppTest, whose
 * launchPage supplies the AMap key, starts TestHostActivity with the url extra and idles the main
 * looper; onCreate then calls launchApp, and HostedPage expects a WebAppFragment in
 * R.id.container. HostedPage reads the fragment, the first WebView under its view, the object
 * registered as "android" and the scripts RecordingWebView kept, all fresh on each access. @Config
 * installs RecordingWebView for every subclass, which is why scripts holds every call rather than
 * the last.
 */
package testing

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.bridge.WebAppFragment
import app.hybrid.jsbridge.HybridAppJsBridge
import app.launch.launchApp
import info.myun.webapp.app.R
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/**
 * Host for the bridge tests: an activity that calls launchApp(url) in onCreate as a host app does,
 * the AMap key a host supplies, and every script that reaches evaluateJavascript.
 *
 * ```
 * class AppInfoTest : WebAppTest() {
 *     @Test fun appInfo() {
 *         val page = launchPage("https://example.com/")
 *         page.android.getAppInfo()
 *         assertTrue(page.scripts.any { it.startsWith("getAppInfoCallBack(") })
 *     }
 * }
 * ```
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
abstract class WebAppTest {

    /** Starts TestHostActivity (through RESUMED) with the page [url] and runs the main looper. */
    fun launchPage(url: String = DEFAULT_URL): HostedPage {
        // Runs on every launch; putString overwrites, so repeated calls still leave one key.
        supplyAmapKey()
        val intent = Intent(RuntimeEnvironment.getApplication(), TestHostActivity::class.java).putExtra("url", url)
        // Robolectric's setup runs create, start, postCreate, resume and visible, so launchApp in
        // onCreate has run before it returns.
        val controller = Robolectric.buildActivity(TestHostActivity::class.java, intent).setup()
        // Idling runs posted work, such as an asynchronously committed fragment transaction,
        // before the page is read.
        shadowOf(Looper.getMainLooper()).idle()
        return HostedPage(controller)
    }

    companion object {
        const val DEFAULT_URL = "https://example.com/app/index.html"
    }
}

/** The host app's screen: AppCompat theme, a layout holding R.id.container, launchApp(url). */
class TestHostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate because AppCompat needs an AppCompat theme when
        // the activity creates its decor.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        // A bare FrameLayout carrying R.id.container is the whole layout; HostedPage looks the
        // fragment up there.
        setContentView(FrameLayout(this).apply { id = R.id.container })
        launchApp(intent.getStringExtra("url") ?: WebAppTest.DEFAULT_URL)
    }
}

/** A launched page: its activity, WebAppFragment, WebView, "android" object and scripts. */
class HostedPage(val controller: ActivityController<TestHostActivity>) {
    val activity: TestHostActivity get() = controller.get()
    /**
     * Each property is recomputed on access; webView throws if the fragment's view holds no
     * WebView, and android is whatever object was registered under that name.
     */
    val fragment: WebAppFragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.container) as WebAppFragment
    val webView: WebView get() = findWebView(fragment.requireView())!!
    val android: HybridAppJsBridge get() = shadowOf(webView).getJavascriptInterface("android") as HybridAppJsBridge
    /** Every script passed to this page's evaluateJavascript, in order. */
    val scripts: List<String> get() = scriptsOf(webView)
}

/** Puts meta-data com.amap.api.v2.apikey into the app's ApplicationInfo, as a host's manifest does. */
fun supplyAmapKey(key: String = "test-amap-key") {
    val app = RuntimeEnvironment.getApplication()
    // The key goes into both the ApplicationInfo held by the shadow package manager and the
    // application's own, so it is found whichever way it is read; an existing metaData bundle
    // keeps its other entries.
    val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
    for (appInfo in listOf(info, app.applicationInfo)) {
        appInfo.metaData = (appInfo.metaData ?: Bundle()).apply { putString("com.amap.api.v2.apikey", key) }
    }
}

/** The first WebView in [view]'s tree. */
fun findWebView(view: View): WebView? {
    // Depth-first in child order, returning the first match; null for a tree with no WebView, such
    // as one holding only TextViews.
    if (view is WebView) return view
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) findWebView(view.getChildAt(i))?.let { return it }
    }
    return null
}

/** Every script passed to [webView]'s evaluateJavascript, in order. */
fun scriptsOf(webView: WebView): List<String> = Shadow.extract<RecordingWebView>(webView).scripts

/** ShadowWebView that keeps every evaluated script, not only the last. */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    /**
     * Kept per shadow, so each WebView has its own list, in call order.
     */
    val scripts = mutableListOf<String>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        scripts.add(script)
        // super lets ShadowWebView's own handling of the call still run.
        super.evaluateJavascript(script, callback)
    }
}
