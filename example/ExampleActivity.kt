package example

import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.launch.launchApp
import app.privacy.ui.SplashPrivacyDialogFactory
import info.myun.privacy.PrivacyApplicationCallback
import info.myun.privacy.PrivacyManager
import info.myun.webapp.app.R

/**
 * The host's screen: asks for privacy consent and launches the web app into R.id.container.
 */
class ExampleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.container })
        PrivacyManager.setup(
            this,
            SplashPrivacyDialogFactory("用户协议与隐私政策", "请阅读并同意用户协议与隐私政策后使用本应用。"),
            PRIVACY_VERSION,
            object : PrivacyApplicationCallback {
                override fun complete() {
                    Log.i("ExampleActivity", "privacy agreed")
                }
            })
        launchApp(APP_URL)
    }

    companion object {
        const val APP_URL = "https://example.com/app/index.html"
        const val PRIVACY_VERSION = "v1"
    }
}
