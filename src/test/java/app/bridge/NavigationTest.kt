/*
 * Robolectric tests of the page WebView's clients. They cover routing by the opentype query value,
 * the delayed reload after a load error, back handling, the sign activity round trip and the image
 * file chooser. Each test drives the WebViewClient or WebChromeClient by hand through shadows. It
 * then plays the system's part by building the started activities and returning their results with
 * receiveResult.
 */
package app.bridge

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.KeyEvent
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testing.WebAppTest
import testing.findWebView
import java.time.Duration

class NavigationTest : WebAppTest() {

    /**
     * Percent-encoding the return_url checks that the sign page decodes it before comparing, since
     * the redirect it later receives is the plain URL.
     */
    private val signUrl = "https://sign.example.com/s?opentype=inwk2&return_url=" + Uri.encode("https://app.example.com/done")

    @Test
    fun routingReloadAndBack() {
        val page = launchPage()
        val client = shadowOf(page.webView).webViewClient
        // Each lambda pops the next started intent, so each check consumes exactly one launch.
        val started = { shadowOf(page.activity).nextStartedActivity }
        val forResult = { shadowOf(page.activity).nextStartedActivityForResult.intent.component!!.className }

        // brower opens the system browser with ACTION_VIEW, and a plain inwk link opens
        // WebActivity. inwk with a return_url, or inwk2 even without one, opens SignActivity for
        // result. A link without opentype returns false, so the WebView loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://example.com/b?opentype=brower"))
        assertEquals(Intent.ACTION_VIEW, started().action)
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://example.com/w?opentype=inwk"))
        assertEquals(WebActivity::class.java.name, started().component!!.className)
        assertTrue(client.shouldOverrideUrlLoading(page.webView, signUrl.replace("inwk2", "inwk")))
        assertEquals(SignActivity::class.java.name, forResult())
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://example.com/s?opentype=inwk2"))
        assertEquals(SignActivity::class.java.name, forResult())
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "https://example.com/next"))

        // After a load error the reload is delayed three seconds: none has happened at 2.9 s, and
        // one has after another 0.1 s.
        client.onReceivedError(page.webView, -2, "offline", DEFAULT_URL)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertEquals(0, shadowOf(page.webView).reloadInvocations)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(1, shadowOf(page.webView).reloadInvocations)

        // With history available, back navigates the WebView instead of closing the page.
        shadowOf(page.webView).setCanGoBack(true)
        // A back key event goes through the client and a back press through the dispatcher, yet
        // goBack is counted once and the activity is not finishing.
        client.shouldOverrideKeyEvent(page.webView, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        page.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(page.webView).goBackInvocations)
        assertFalse(page.activity.isFinishing)
    }

    @Test
    fun signResultAndCancelReachThePage() {
        val page = launchPage()
        val client = shadowOf(page.webView).webViewClient
        val host = shadowOf(page.activity)

        client.shouldOverrideUrlLoading(page.webView, signUrl)
        val request = host.nextStartedActivityForResult.intent
        val sign = Robolectric.buildActivity(SignActivity::class.java, request).setup().get()
        val signView = findWebView(sign.window.decorView)!!
        assertEquals(signUrl, shadowOf(signView).lastLoadedUrl)
        // Pages inside the sign flow load normally; only a URL under the return_url returns true
        // and finishes the activity.
        assertFalse(shadowOf(signView).webViewClient.shouldOverrideUrlLoading(signView, "https://sign.example.com/step2"))
        assertTrue(shadowOf(signView).webViewClient.shouldOverrideUrlLoading(signView, "https://app.example.com/done?cId=42"))
        assertTrue(sign.isFinishing)
        host.receiveResult(request, shadowOf(sign).resultCode, shadowOf(sign).resultIntent)
        // The query string cId=42 reaches the page as {"cId":"42"}, with the value as a string.
        assertEquals("ssqSignFinishedCallback({\"cId\":\"42\"})", page.scripts.last())

        client.shouldOverrideUrlLoading(page.webView, signUrl)
        val request2 = host.nextStartedActivityForResult.intent
        val sign2 = Robolectric.buildActivity(SignActivity::class.java, request2).setup().get()
        // Leaving SignActivity without reaching return_url makes the host page get
        // closeWebViewCallback with no arguments.
        sign2.onBackPressed()
        host.receiveResult(request2, shadowOf(sign2).resultCode, shadowOf(sign2).resultIntent)
        assertEquals("closeWebViewCallback()", page.scripts.last())
    }

    @Test
    fun fileChooserPicksImageAndCapturesPhoto() {
        val page = launchPage()
        val chrome = shadowOf(page.webView).webChromeClient
        val host = shadowOf(page.activity)
        var answer: Array<Uri>? = null
        // The callback stores whatever the chooser answers, so each step can check the latest
        // answer.
        val callback = ValueCallback<Array<Uri>> { answer = it }

        chrome.onShowFileChooser(page.webView, callback, params(capture = false))
        val pick = host.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.data)
        assertEquals("image/*", pick.type)
        val picked = Uri.parse("content://media/external/images/media/1")
        host.receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        assertArrayEquals(arrayOf(picked), answer)

        chrome.onShowFileChooser(page.webView, callback, params(capture = true))
        val capture = host.nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // With capture it starts ACTION_IMAGE_CAPTURE with an output Uri from the app's
        // FileProvider. The camera writes to that Uri, so a RESULT_OK with null data still answers
        // with it.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("info.myun.webapp.app.WebAppFileProvider", output.authority)
        host.receiveResult(capture, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(output), answer)
    }

    /**
     * A minimal FileChooserParams in which only isCaptureEnabled differs between calls.
     */
    private fun params(capture: Boolean) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = capture
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }
}
