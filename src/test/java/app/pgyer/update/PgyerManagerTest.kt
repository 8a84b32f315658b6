/*
 * Robolectric tests of the Pgyer update check and the APK downloader against a local HttpServer.
 * Setup serves /check with a status and body chosen per test and /app.apk with 5000 known bytes.
 * It also serves /slow, which sends half of a 4096-byte body and then waits on a latch. It gives
 * the app version code 5 and puts the check URL into the PGYER_UPDATE_URL metadata. Replies arrive
 * on other threads, so the tests poll with waitFor while idling the main looper.
 */
package app.pgyer.update

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import info.myun.pgyer.PgyUpgradeDialogFragment
import info.myun.webapp.app.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PgyerManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val base get() = "http://127.0.0.1:${server.address.port}"
    /**
     * Defaults to status 500 with an empty body; checkUpdate(null) leaves it that way.
     */
    private var check = 500 to ""
    @Volatile
    private var checked = 0
    /**
     * Byte i is i modulo 256 as a signed byte, e.g. index 300 holds 44, so a wrong offset or
     * truncation shows in the comparison.
     */
    private val apk = ByteArray(5000) { it.toByte() }
    /**
     * Counted down to release the second half of the /slow body.
     */
    private val gate = CountDownLatch(1)

    private fun reply(ex: HttpExchange, code: Int, body: ByteArray) {
        // A length of -1 tells HttpServer that no body follows; otherwise the exact byte count is
        // sent.
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.write(body)
        ex.close()
    }

    @Before
    fun start() {
        // checked is raised only after the reply is sent, so a value above 0 means the check was
        // answered.
        server.createContext("/check") { reply(it, check.first, check.second.toByteArray()); checked++ }
        server.createContext("/app.apk") { reply(it, 200, apk) }
        server.createContext("/slow") {
            it.sendResponseHeaders(200, 4096)
            it.responseBody.write(ByteArray(2048))
            it.responseBody.flush()
            gate.await(5, TimeUnit.SECONDS)
            it.responseBody.write(ByteArray(2048))
            it.close()
        }
        server.start()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            // The installed version code is 5: buildVersionNo "6" offers an update, and "5" offers
            // nothing.
            longVersionCode = 5
            applicationInfo!!.metaData = Bundle().apply { putString("PGYER_UPDATE_URL", "$base/check") }
        }
    }

    @After
    fun stop() = server.stop(0)

    // OkHttp answers on its own threads: idle the main looper until there is a result
    private fun <T> waitFor(get: () -> T?): T {
        // 250 rounds of 20 ms, about five seconds, before giving up.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no result")
    }

    private fun checkUpdate(build: String?): FragmentActivity {
        if (build != null) {
            // downloadUrl points back at this server's /app.apk.
            check = 200 to """{"buildVersionNo":"$build","versionName":"1.1","notes":"修复","downloadUrl":"$base/app.apk"}"""
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        PgyerManager.checkVersionUpdate(activity)
        return activity
    }

    @Test
    fun newerBuildDownloadsAndOpensInstaller() {
        val activity = checkUpdate("6")
        // Once the check is answered, the upgrade dialog is the activity's first fragment.
        val dialog = waitFor { activity.supportFragmentManager.fragments.firstOrNull() as PgyUpgradeDialogFragment? }
        // Clicking pgyer_update downloads the APK and then starts the installer.
        dialog.requireDialog().findViewById<View>(R.id.pgyer_update).performClick()
        val intent = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The APK is offered as a content Uri under the packageName.upgradeFileProvider authority.
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read it.
        assertEquals("content://${app.packageName}.upgradeFileProvider/upgrade/upgrade.apk", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The downloaded file is filesDir/upgrade.apk and matches the served bytes exactly.
        assertArrayEquals(apk, File(app.filesDir, "upgrade.apk").readBytes())
    }

    @Test
    fun equalBuildShowsNothing() {
        val activity = checkUpdate("5")
        // Waits until the check was answered, then idles ten more rounds so a late dialog would
        // have time to appear.
        waitFor { checked.takeIf { it > 0 } }
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun serverErrorToasts() {
        checkUpdate(null)
        // The toast for a failed check includes the HTTP status code.
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() }.contains("500"))
    }

    @Test
    fun downloaderRefusesFtpAndStopsOnCancel() {
        val got = mutableListOf<String>()
        val listener = object : PgyUpgradeFileDownloadListener {
            override fun onProgress(currentByteSize: Long, totalByteSize: Long) {
                got += "progress"
            }

            override fun onSuccess(fileUri: Uri) {
                got += "done"
            }

            override fun onFailure(msg: String) {
                got += msg
            }
        }
        // An ftp URL fails with a message and fetches nothing.
        PgyUpgradeFileDownloader().download(app, "ftp://127.0.0.1/app.apk", listener)
        assertEquals("不支持的下载协议", waitFor { got.firstOrNull() })
        got.clear()
        val download = PgyUpgradeFileDownloader().download(app, "$base/slow", listener)
        // The first progress event comes after the first 2048 bytes, while the server waits on the
        // gate.
        waitFor { got.firstOrNull() }
        // Cancelling before the gate opens means the second half is never written.
        download.cancel()
        gate.countDown()
        repeat(25) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // After the cancel only progress events were reported, with no success and no failure
        // message.
        assertTrue(got.all { it == "progress" })
        // The file is shorter than the full 4096-byte body.
        assertTrue(File(app.filesDir, "upgrade.apk").length() < 4096)
    }
}
