/*
 * Receives the true or false outcome of a single permission request; false writes one debug log
 * entry under the GeocodeMapActivity tag, and true does nothing.
 */
package info.myun.webapp.map.amap.geocode

import android.util.Log
import androidx.activity.result.ActivityResultCallback

/**
 * The answer to the location permission request. The map works without it, so a refusal is only
 * logged.
 */
class PermissionCallback : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        if (!result) {
            Log.d("GeocodeMapActivity", "用户拒绝了定位权限")
        }
    }
}
