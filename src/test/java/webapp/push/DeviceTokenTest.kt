/*
 * Checks the bridge's getDeviceToken before and after DeviceHelper.register: an empty token at
 * first, then a non-empty one that is also pushed to the page as callback scripts. The helper's
 * token is reset through reflection before the page launches.
 */
package webapp.push

import android.os.Looper
import app.umeng.push.DeviceHelper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testing.WebAppTest

class DeviceTokenTest : WebAppTest() {

    @Test
    fun getDeviceTokenBeforeAndAfterRegistration() {
        // the helper keeps its token for the whole process: start from an install not yet registered
        DeviceHelper::class.java.getDeclaredField("deviceToken").apply { isAccessible = true }.set(DeviceHelper, "")
        val page = launchPage()

        val before = JSONObject(page.android.getDeviceToken())
        assertEquals(2, before.getInt("DeviceType"))
        assertEquals("", before.getString("DeviceToken"))

        DeviceHelper.register(page.activity)
        shadowOf(Looper.getMainLooper()).idle()
        val token = JSONObject(page.android.getDeviceToken()).getString("DeviceToken")
        // register posts its result, so the token is read only after the main looper has idled.
        assertNotEquals("", token)

        val sent = page.scripts.filter { it.startsWith("getDeviceTokenCall") }
        // Four such scripts in all, and only the last two, CallBack then Callback, are checked to
        // carry the new token.
        assertEquals(4, sent.size)
        assertEquals(listOf("getDeviceTokenCallBack", "getDeviceTokenCallback"), sent.takeLast(2).map { it.substringBefore("(") })
        assertTrue(sent.takeLast(2).all { "DeviceType" in it && token in it })
    }
}
