/*
 * Asks the Pgyer SDK for a newer build and shows the upgrade dialog only when that build's number
 * is greater than the installed version code. A check that fails shows its error as a toast, and a
 * result with no new version is printed.
 */
package app.pgyer.update

import android.content.pm.PackageInfo
import android.widget.Toast
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.FragmentActivity
import com.pgyer.pgyersdk.PgyerSDKManager
import com.pgyer.pgyersdk.callback.CheckoutCallBack
import com.pgyer.pgyersdk.model.CheckSoftModel
import info.myun.pgyer.PgyUpgradeDialogFragment

object PgyerManager {

    /**
     * 检测版本更新,有新版本时弹出升级对话框
     * @param activity activity
     */
    fun checkVersionUpdate(activity: FragmentActivity) {
        PgyerSDKManager.checkSoftwareUpdate(activity, object : CheckoutCallBack {
            override fun onFail(error: String) {
                try {
                    Toast.makeText(activity, error, Toast.LENGTH_SHORT)
                        .show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onNewVersionExist(model: CheckSoftModel) {
                val pm = activity.application.packageManager
                val pi: PackageInfo =
                    pm.getPackageInfo(activity.application.packageName, 0)
                // A non-numeric build number becomes 0, so no dialog appears. For example, "12"
                // against installed 11 shows the dialog, while "abc" against 11 does not.
                val newVersionCode = model.buildVersionNo.toLongOrNull() ?: 0L
                val currentVersionCode = PackageInfoCompat.getLongVersionCode(pi)
                if (newVersionCode > currentVersionCode) {
                    PgyUpgradeDialogFragment.newInstance(model).show(activity.supportFragmentManager, null)
                }
            }

            override fun onNonentityVersionExist(string: String) {
                // Goes only to standard output; the user is not notified.
                println(string)
            }
        })
    }
}
