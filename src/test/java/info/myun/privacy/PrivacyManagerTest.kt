/*
 * Drives PrivacyManager's consent dialog in a Robolectric FragmentActivity whose Application,
 * PrivacyTestApp, only records the callbacks it is handed. setup builds and resumes a new
 * activity, asks PrivacyManager to show the dialog for a policy version and idles the main looper
 * so the dialog fragment is in place; click taps a dialog button and idles again. The tests check
 * that agreeing waits for the Application's complete call, that an agreed version is not asked
 * again while a new one is, and that disagreeing finishes the activity.
 */
package info.myun.privacy

import android.app.Application
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.privacy.ui.SplashPrivacyDialog
import app.privacy.ui.SplashPrivacyDialogFactory
import info.myun.webapp.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

class PrivacyTestApp : Application(), PrivacyApplicationHandler {
    val agreed = mutableListOf<PrivacyApplicationCallback>()

    override fun onAgreePrivacy(callback: PrivacyApplicationCallback) {
        agreed += callback
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = PrivacyTestApp::class)
class PrivacyManagerTest {
    private val app get() = RuntimeEnvironment.getApplication() as PrivacyTestApp
    /**
     * Counts complete calls on the test's own callback; JUnit makes a new test instance per
     * method, so every test starts at zero.
     */
    private var done = 0
    private val callback = object : PrivacyApplicationCallback {
        override fun complete() {
            done++
        }
    }

    private lateinit var controller: ActivityController<FragmentActivity>

    private fun setup(version: String): FragmentActivity {
        controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        PrivacyManager.setup(activity, SplashPrivacyDialogFactory("隐私政策", "请阅读"), version, callback)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Null once no fragment is tagged Privacy, which is how a test sees the dialog dismissed.
     */
    private fun dialog(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentByTag("Privacy") as SplashPrivacyDialog?

    private fun click(activity: FragmentActivity, id: Int) {
        dialog(activity)!!.requireDialog().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun agreeRunsApplicationThenCallbackAndDismisses() {
        val activity = setup("v1")
        assertTrue(dialog(activity)!!.requireDialog().isShowing)
        click(activity, R.id.privacy_agree)
        assertTrue(PrivacyManager.isAgree(activity))
        // the dialog stays until the Application completes
        assertEquals(0, done)
        assertTrue(dialog(activity)!!.requireDialog().isShowing)
        // Only now does the Application finish, which lets the test callback run and the dialog go
        // on the next idle.
        app.agreed.single().complete()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, done)
        assertNull(dialog(activity))
        // back from the background: the callback does not run again
        controller.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, done)
    }

    @Test
    fun agreedInstallSkipsDialogUntilNewVersion() {
        click(setup("v1"), R.id.privacy_agree)
        app.agreed.single().complete()
        // Same version again: no dialog, yet the Application is still handed a callback, and that
        // callback is the test's own.
        val again = setup("v1")
        assertNull(dialog(again))
        assertSame(callback, app.agreed.last())
        // A new version string makes the earlier consent stop counting.
        val next = setup("v2")
        assertFalse(PrivacyManager.isAgree(next))
        assertTrue(dialog(next)!!.requireDialog().isShowing)
    }

    @Test
    fun disagreeFinishesActivity() {
        val activity = setup("v1")
        click(activity, R.id.privacy_disagree)
        assertTrue(activity.isFinishing)
        // Disagreeing never reaches the Application.
        assertTrue(app.agreed.isEmpty())
    }
}
