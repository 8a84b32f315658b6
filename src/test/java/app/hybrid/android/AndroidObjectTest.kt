/*
 * Robolectric tests of the page's android bridge object and of the JSON helpers in app.util. They
 * cover the clipboard, dialing, launching other apps, opening third-party pages in WebActivity,
 * the daily log files and swapping the Gson converter. Bridge methods return a result and also
 * report to the page through callback scripts, which the tests read from page.scripts.
 */
package app.hybrid.android

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.appcompat.app.ActionBar
import app.bridge.WebActivity
import app.util.fromJson
import app.util.logError
import app.util.setHybridDefaultJsonConverter
import app.util.toJsonObject
import app.util.toParams
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import info.myun.webapp.map.amap.navi.EnterMapBean
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.WebAppTest
import testing.findWebView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AndroidObjectTest : WebAppTest() {

    @Test
    fun clipboardPhoneAndOtherApps() {
        val page = launchPage()
        val android = page.android
        val started = { shadowOf(page.activity).nextStartedActivity }

        assertTrue(android.savePasteboard("hello"))
        // The save result reaches the page as the JavaScript string "1".
        assertEquals("savePasteboardCallBack(\"1\")", page.scripts[0])
        assertEquals("hello", android.getPasteboard())
        // getPasteboard returns the text directly and also sends it to the page as JSON wrapped in
        // a quoted string.
        assertEquals("getPasteboardCallback(${JSONObject.quote("{\"value\":\"hello\"}")})", page.scripts.last())

        // The phone number in the JSON becomes a tel: Uri on ACTION_DIAL, which opens the dialer
        // rather than placing the call.
        assertTrue(android.callPhone("{\"phone\":\"10086\"}"))
        started().let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals(Uri.parse("tel:10086"), it.data) }
        // A bare number that is not JSON is rejected with false and starts nothing.
        assertFalse(android.callPhone("10086"))

        val other = ComponentName("com.example.other", "com.example.other.Main")
        // Registering a launcher activity lets the package manager resolve a launch intent for
        // com.example.other.
        shadowOf(page.activity.packageManager).addActivityIfNotPresent(other)
        shadowOf(page.activity.packageManager).addIntentFilterForActivity(
            other, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // packageId starts that package's launcher activity, and scheme starts an intent whose
        // data is the scheme URL.
        assertTrue(android.jumpThirdAppData("{\"packageId\":\"com.example.other\"}"))
        assertEquals(other, started().component)
        assertTrue(android.jumpThirdAppData("{\"scheme\":\"other://open\"}"))
        assertEquals(Uri.parse("other://open"), started().data)

        android.openThirdPage("{\"url\":\"app://com.example.other\"}")
        assertEquals(other, started().component)
        android.openThirdPage("{\"url\":\"app://com.example.missing\"}")
        assertEquals("应用未安装", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun openThirdPageShowsWebActivityWithNav() {
        val page = launchPage()
        // JSON without a url starts nothing.
        page.android.openThirdPage("{}")
        assertNull(shadowOf(page.activity).nextStartedActivity)
        page.android.openThirdPage("{\"url\":\"https://example.com/third\"}")
        val web = Robolectric.buildActivity(WebActivity::class.java, shadowOf(page.activity).nextStartedActivity).setup().get()
        val bar = web.supportActionBar!!
        // The third-party page shows an action bar with the home-as-up arrow.
        assertTrue(bar.isShowing && bar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        val webView = findWebView(web.window.decorView)!!
        assertEquals("https://example.com/third", shadowOf(webView).lastLoadedUrl)
        // No "android" interface is added here, unlike the main page and the ad page.
        assertNull(shadowOf(webView).getJavascriptInterface("android"))
        // The page title received by the chrome client becomes the activity title.
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "Third")
        assertEquals("Third", web.title)
        web.onSupportNavigateUp()
        assertTrue(web.isFinishing)
    }

    @Test
    fun logFileWrittenAndOldOnesRemoved() {
        val android = launchPage().android
        val context = RuntimeEnvironment.getApplication()
        // Logs go under externalCacheDir/WebAppLog, one file per day named yyyy-MM-dd.log.
        val dir = File(context.externalCacheDir, "WebAppLog").apply { mkdirs() }
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val dayFile = { daysAgo: Int ->
            File(dir, format.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysAgo) }.time) + ".log")
        }
        // A file dated 30 days back is deleted while one dated 29 days back is kept, so the cutoff
        // lies between them.
        val old = dayFile(30).apply { writeText("old") }
        val recent = dayFile(29).apply { writeText("recent") }
        // The message is written with the prefix "[HybridAppJsBridge]: " into today's file.
        android.logError("boom", RuntimeException("cause"))
        assertTrue(dayFile(0).readText().contains("[HybridAppJsBridge]: boom"))
        assertFalse(old.exists())
        assertTrue(recent.exists())
    }

    @Test
    fun jsonHelpers() {
        val android = launchPage().android
        // Malformed JSON yields an empty JSONObject instead of throwing.
        assertEquals(0, "{not json".toJsonObject().length())
        // the generic argument reaches Gson: the items are beans, not maps
        assertEquals("a", """[{"sellerName":"a"}]""".toParams<List<EnterMapBean>>()[0].sellerName)
        // UPPER_CAMEL_CASE maps the field sellerName to the key SellerName, so fromJson only finds
        // "b" if the new converter is used.
        android.setHybridDefaultJsonConverter(GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create())
        try {
            assertEquals("b", android.fromJson<EnterMapBean>("""{"SellerName":"b"}""").sellerName)
        } finally {
            // Restoring a plain Gson in finally keeps the changed naming policy from reaching
            // other tests.
            android.setHybridDefaultJsonConverter(Gson())
        }
    }
}
