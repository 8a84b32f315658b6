package example

import android.app.Application
import app.umeng.UmengManager
import app.umeng.push.DeviceHelper
import info.myun.privacy.PrivacyApplicationCallback
import info.myun.privacy.PrivacyApplicationHandler

/**
 * The host's Application: Umeng is pre-initialised at start and initialised, with push
 * registration, only after the user has agreed to the privacy policy.
 */
class ExampleApplication : Application(), PrivacyApplicationHandler {

    override fun onCreate() {
        super.onCreate()
        UmengManager.preInit(this, UMENG_APP_KEY, CHANNEL)
    }

    override fun onAgreePrivacy(callback: PrivacyApplicationCallback) {
        UmengManager.init(this, UMENG_SECRET)
        DeviceHelper.register(this)
        callback.complete()
    }

    companion object {
        const val UMENG_APP_KEY = "example-umeng-app-key"
        const val UMENG_SECRET = "example-umeng-secret"
        const val CHANNEL = "example"
    }
}
