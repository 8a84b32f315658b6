/*
 * Checks shareWithApp under three conditions: the com.tencent.mm package installed, absent, or
 * storage permission denied. installWeixin registers an activity that takes ACTION_SEND of
 * text/plain so an intent aimed at that package resolves, and share calls the bridge and idles the
 * main looper. Results come from the activity Robolectric recorded as started and from the
 * callback scripts carrying shareWithAppCallback=1 or =0.
 */
package webapp.share

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.HostedPage
import testing.WebAppTest

class ShareWithAppTest : WebAppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Title, description and link here make up the EXTRA_TEXT checked below, one per line.
     */
    private val json = """{"shareType":1,"shareMedia":0,"link":"https://example.com/a","title":"T","desc":"D"}"""

    private fun installWeixin() {
        val component = ComponentName("com.tencent.mm", "com.tencent.mm.ShareUI")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(component)
            // Without CATEGORY_DEFAULT the filter would not match an implicit intent started
            // through the activity.
            addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_SEND, "text/plain").apply {
                addCategory(Intent.CATEGORY_DEFAULT)
            })
        }
    }

    private fun share(page: HostedPage) {
        page.android.shareWithApp(json)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Names of the callback scripts whose text carries shareWithAppCallback=result; result 1 gives
     * the two success callbacks.
     */
    private fun callbacks(page: HostedPage, result: Int) =
        page.scripts.filter { "shareWithAppCallback=$result" in it }.map { it.substringBefore("(") }

    @Test
    fun sharesToWeixinAndReportsSuccess() {
        installWeixin()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = launchPage()

        share(page)

        val sent = shadowOf(page.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.tencent.mm", sent.`package`)
        assertEquals("T\nD\nhttps://example.com/a", sent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(listOf("shareWithAppCallBack", "shareWithAppCallback"), callbacks(page, 1))
    }

    @Test
    fun reportsFailureWithoutWeixin() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = launchPage()

        share(page)

        // Without the package nothing is started, yet the page still gets both callbacks, with 0.
        assertNull(shadowOf(page.activity).nextStartedActivity)
        assertEquals(listOf("shareWithAppCallBack", "shareWithAppCallback"), callbacks(page, 0))
    }

    @Test
    fun sharesNothingWhenPermissionDenied() {
        installWeixin()
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = launchPage()

        share(page)

        // generateSequence stops at the first null, so every recorded start is checked, not only
        // the last.
        val started = generateSequence { shadowOf(page.activity).nextStartedActivity }.toList()
        assertTrue(started.none { it.action == Intent.ACTION_SEND })
        assertTrue(page.scripts.none { "shareWithApp" in it })
    }
}
