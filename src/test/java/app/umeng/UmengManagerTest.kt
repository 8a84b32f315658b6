/*
 * Checks that UmengManager.init throws IllegalStateException until preInit has run, and that
 * isSdkInit turns true only after preInit and then init, in that order.
 */
package app.umeng

import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UmengManagerTest {

    @Test
    fun initNeedsPreInit() {
        // UmengManager keeps its state for the whole run: start from a fresh one
        for (name in listOf("isPreInit", "isInit")) {
            // setBoolean with a null receiver reaches static fields, so isPreInit and isInit are
            // cleared without any instance.
            UmengManager::class.java.getDeclaredField(name).apply { isAccessible = true }.setBoolean(null, false)
        }
        val app = RuntimeEnvironment.getApplication()
        assertThrows(IllegalStateException::class.java) { UmengManager.init(app, "secret") }
        UmengManager.preInit(app, "5f1a2b3c4d5e6f7a8b9c0d1e", "test")
        assertFalse(UmengManager.isSdkInit())
        UmengManager.init(app, "secret")
        assertTrue(UmengManager.isSdkInit())
    }
}
