/*
 * Robolectric tests for hosting the web app through launchApp, both in an activity and in
 * fragments. They check that the WebView loads DEFAULT_URL with JavaScript enabled and an
 * "android" bridge, and that bridge calls come back to the page as script calls. They also check
 * that a sign flow started from a fragment shown later returns its result to that fragment's page.
 * Calling launchApp on a host that is already RESUMED throws IllegalStateException.
 */
package app.bridge

import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.launch.launchApp
import info.myun.webapp.app.R
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testing.WebAppTest
import testing.findWebView
import testing.scriptsOf
import testing.supplyAmapKey

class ContainerTest : WebAppTest() {

    @Test
    fun launchAppInActivityLoadsPageAndBridgeAnswers() {
        val page = launchPage()
        assertEquals(DEFAULT_URL, shadowOf(page.webView).lastLoadedUrl)
        assertTrue(page.webView.settings.javaScriptEnabled)
        page.android.getAppInfo()
        // The expected argument is the JSON text quoted as a JavaScript string literal, so the
        // page gets a string, not an object; both callback spellings are called, CallBack first.
        val arg = JSONObject.quote("{\"version\":\"1.0\",\"build\":1}")
        assertEquals(listOf("getAppInfoCallBack($arg)", "getAppInfoCallback($arg)"), page.scripts)
        // too late: the host is RESUMED
        assertThrows(IllegalStateException::class.java) { page.activity.launchApp(DEFAULT_URL) }
    }

    @Test
    fun launchAppInFragment() {
        supplyAmapKey()
        // setup moves the activity through create, start and resume. The fragment committed in
        // onCreate runs onViewCreated, and with it launchApp, before the host reaches RESUMED.
        val activity = Robolectric.buildActivity(FragmentHost::class.java).setup().get()
        val host = activity.supportFragmentManager.fragments.single()
        val webView = findWebView(host.requireView())!!
        assertEquals(DEFAULT_URL, shadowOf(webView).lastLoadedUrl)
        assertNotNull(shadowOf(webView).getJavascriptInterface("android"))

        // a host Fragment shown after the activity is RESUMED (a tab opened later)
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, HostFragment()).commitNow()
        // single() also proves that replace removed the first fragment.
        val later = findWebView(activity.supportFragmentManager.fragments.single().requireView())!!
        assertEquals(DEFAULT_URL, shadowOf(later).lastLoadedUrl)
        val signUrl = "https://sign.example.com/s?opentype=inwk2&return_url=https://app.example.com/done"
        // The inwk2 link is started for result through the activity, yet the answer has to reach
        // this later fragment's WebView.
        shadowOf(later).webViewClient.shouldOverrideUrlLoading(later, signUrl)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // Robolectric does not start activities, so the test builds SignActivity from the captured
        // request itself.
        val sign = Robolectric.buildActivity(SignActivity::class.java, request).setup().get()
        val signView = findWebView(sign.window.decorView)!!
        // Reaching the return_url with cId=7 ends the sign page; its result code and intent are
        // then handed back to the host activity.
        shadowOf(signView).webViewClient.shouldOverrideUrlLoading(signView, "https://app.example.com/done?cId=7")
        shadowOf(activity).receiveResult(request, shadowOf(sign).resultCode, shadowOf(sign).resultIntent)
        // The return_url's query parameters reach the page as a JSON object literal, not as a
        // quoted string.
        assertEquals("ssqSignFinishedCallback({\"cId\":\"7\"})", scriptsOf(later).last())
    }

    @Test
    fun launchImageAdPageAndStatusBar() {
        val page = launchPage()
        // The child at index 1 of the fragment's root is the launch image overlay, visible right
        // after launch.
        val launchImage = (page.fragment.requireView() as ViewGroup).getChildAt(1)
        assertEquals(View.VISIBLE, launchImage.visibility)
        page.android.removeLaunchImage()
        // The hide is checked only after idling the main looper, since the bridge call does not
        // change the view at once.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, launchImage.visibility)

        // Without a url, showAdPage returns false and starts nothing; with one, it returns true
        // and starts WebActivity.
        assertFalse(page.android.showAdPage("{}"))
        assertTrue(page.android.showAdPage("{\"url\":\"https://example.com/ad\"}"))
        val intent = shadowOf(page.activity).nextStartedActivity
        val ad = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val adView = findWebView(ad.window.decorView)!!
        assertEquals("https://example.com/ad", shadowOf(adView).lastLoadedUrl)
        assertNotNull(shadowOf(adView).getJavascriptInterface("android"))
        // The ad page keeps the bridge but shows no action bar.
        assertFalse(ad.supportActionBar!!.isShowing)

        // "#FF0000" parses to Color.RED; isLight 0 does not stop the color from being applied.
        page.android.setStatusBarColor("{\"color\":\"#FF0000\",\"isLight\":0}")
        assertEquals(Color.RED, page.activity.window.statusBarColor)
    }

    class FragmentHost : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The AppCompat theme must be set before super.onCreate, since AppCompatActivity
            // requires one.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            supportFragmentManager.beginTransaction().add(android.R.id.content, HostFragment()).commit()
        }
    }

    class HostFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(requireContext()).apply { id = R.id.container }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            launchApp(DEFAULT_URL)
        }
    }
}
