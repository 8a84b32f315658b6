// Stand-in for the Umeng share SDK (not served by Maven Central): hands the media to the chosen app
// with an ACTION_SEND intent (WeChat for WEIXIN and WEIXIN_CIRCLE, the system chooser for MORE) and
// answers through the listener: onStart, then onResult once the app is started, or onError when no
// app takes the intent.
package com.umeng.socialize

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.BaseMediaObject

class ShareAction(private val activity: Activity) {
    private var platform = SHARE_MEDIA.MORE
    private var media: BaseMediaObject? = null
    private var listener: UMShareListener? = null

    fun setPlatform(platform: SHARE_MEDIA) = apply { this.platform = platform }

    fun withMedia(media: BaseMediaObject) = apply { this.media = media }

    fun setCallback(listener: UMShareListener) = apply { this.listener = listener }

    fun share() {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
        media?.fillIntent(send)
        val intent = if (platform == SHARE_MEDIA.MORE) {
            Intent.createChooser(send, null)
        } else {
            send.setPackage(WEIXIN_PACKAGE)
        }
        listener?.onStart(platform)
        try {
            if (send.resolveActivity(activity.packageManager) == null) {
                throw ActivityNotFoundException("No app takes the share for $platform")
            }
            activity.startActivity(intent)
            // onResult fires as soon as the app starts, not when the share is done as in Umeng,
            // and onCancel is never called.
            listener?.onResult(platform)
        } catch (e: ActivityNotFoundException) {
            listener?.onError(platform, e)
        }
    }

    private companion object {
        const val WEIXIN_PACKAGE = "com.tencent.mm"
    }
}
