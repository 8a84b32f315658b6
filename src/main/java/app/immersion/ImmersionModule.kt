/*
 * Exposes status bar styling to the hybrid container. A JSON string is parsed into an optional
 * color and a boolean flag, which ImmersionBar applies to the activity from requireActivity. The
 * ImmersionBar call runs at once on the main thread or is posted to the main handler from any
 * other thread. setStarusBarColor only forwards to setStatusBarColor.
 */
package app.immersion

import android.app.Activity
import android.os.Looper
import android.util.Log
import app.container.HybridContainer
import app.container.HybridObject
import app.util.toJsonObject
import com.gyf.immersionbar.ImmersionBar

class ImmersionModule(container: HybridContainer) : HybridObject(container), ImmersionObjectInterface {
    object SetStatusBarColorParams {
        const val COLOR = "color" //#FFFFFF
        const val IS_LIGHT = "isLight" // 0:light,1:dark
    }

    private fun setStatusBarColor(activity: Activity, color: String?, isDark: Boolean) {
        Log.i("ImmersionModule", "状态栏变化 color:$color isDark:$isDark")
        val action = Runnable {
            ImmersionBar.with(activity)
                    .run {
                        if (null != color) {
                            statusBarColor(color)
                        }
                        fitsSystemWindows(true)
                                .statusBarDarkFont(isDark, 0.2f)
                    }.init()
        }
        // ImmersionBar changes window views, so the work must run on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run()
        } else {
            getMainHandler().post(action)
        }
    }

    override fun setStarusBarColor(paramsJson: String) {
        setStatusBarColor(paramsJson)
    }

    override fun setStatusBarColor(paramsJson: String) {
        paramsJson.toJsonObject().run {
            var color = optString(SetStatusBarColorParams.COLOR)
            // An empty string counts as no color, so statusBarColor is skipped.
            if (color.isNullOrEmpty()) color = null
            // isLight 0 gives true for the dark-font argument; 1, or a missing key that defaults
            // to -1, gives false.
            val isLight = 0 == optInt(SetStatusBarColorParams.IS_LIGHT, -1)
            setStatusBarColor(requireActivity(), color, isLight)
        }
    }
}
