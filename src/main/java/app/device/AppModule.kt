/*
 * Wraps a few Android system calls in stateless helpers that each take a Context: opening the
 * dialer, reading and writing the primary clipboard clip, and reading this app's version code and
 * name. A failed dialer start is turned into a false return, while missing package info is thrown
 * as NameNotFoundException.
 */
package app.device

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat

object AppModule {
    /**
     * 拨打电话
     */
    fun callPhone(context: Context, phoneNumber: String): Boolean {
        // Any exception from startActivity, such as no activity handling the dial intent, yields
        // false instead of propagating.
        return try {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
            // NEW_TASK lets a non-Activity Context start the dialer.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 获取剪切板
     */
    fun getClipboardText(context: Context): String? {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboardManager?.primaryClip?.run {
            // Only the first item's text is read; a missing clipboard service, an empty clip or an
            // item without text all give null.
            if (itemCount > 0) {
                getItemAt(0)?.let {
                    return it.text?.toString()
                }
            }
        }
        return null
    }
    /**
     * 设置剪切板
     */
    fun setClipboardText(context: Context, text: String?): Boolean {
        // Returns false only when the clipboard service cannot be obtained.
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return false
        clipboardManager.setPrimaryClip(
            ClipData.newPlainText(null, text)
        )
        return true
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppVersionCode(context: Context): Long {
        // PackageInfoCompat reads the long version code on every API level.
        return context.packageManager.getPackageInfo(context.packageName, 0).run {
            PackageInfoCompat.getLongVersionCode(this)
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppVersionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
}
