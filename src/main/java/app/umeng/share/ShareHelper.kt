package app.umeng.share

import android.app.Activity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import com.umeng.socialize.media.UMWeb
import info.myun.umeng.share.UmengShareMinParams
import info.myun.umeng.share.UmengShareWebParams

/**
 * 友盟分享：系统分享、微信好友、微信朋友圈。
 */
object ShareHelper {

    /**
     * 系统分享网页
     */
    fun shareWeb(activity: Activity, params: UmengShareWebParams, callback: ShareCallback) {
        action(activity, SHARE_MEDIA.MORE, callback).withMedia(createWeb(activity, params)).share()
    }

    /**
     * 分享网页给微信好友
     */
    fun shareWeixinWeb(activity: Activity, params: UmengShareWebParams, callback: ShareCallback) {
        action(activity, SHARE_MEDIA.WEIXIN, callback).withMedia(createWeb(activity, params)).share()
    }

    /**
     * 分享图片给微信好友
     */
    fun shareWeixinImage(activity: Activity, imageUrl: String, callback: ShareCallback) {
        action(activity, SHARE_MEDIA.WEIXIN, callback).withMedia(UMImage(activity, imageUrl)).share()
    }

    /**
     * 分享小程序给微信好友
     */
    fun shareWeixinMini(activity: Activity, params: UmengShareMinParams, callback: ShareCallback) {
        val min = UMMin(params.link)
        params.imageUrl?.let { min.setThumb(UMImage(activity, it)) }
        min.setTitle(params.title)
        min.setPath(params.shareUrl)
        min.setUserName(params.userName)
        action(activity, SHARE_MEDIA.WEIXIN, callback).withMedia(min).share()
    }

    /**
     * 分享网页到微信朋友圈
     */
    fun shareCircleWeb(activity: Activity, params: UmengShareWebParams, callback: ShareCallback) {
        action(activity, SHARE_MEDIA.WEIXIN_CIRCLE, callback).withMedia(createWeb(activity, params)).share()
    }

    /**
     * 分享图片到微信朋友圈
     */
    fun shareCircleImage(activity: Activity, imageUrl: String, callback: ShareCallback) {
        action(activity, SHARE_MEDIA.WEIXIN_CIRCLE, callback).withMedia(UMImage(activity, imageUrl)).share()
    }

    private fun createWeb(activity: Activity, params: UmengShareWebParams): UMWeb {
        val web = UMWeb(params.link)
        web.setTitle(params.title)
        web.setDescription(params.description)
        params.imageUrl?.let { web.setThumb(UMImage(activity, it)) }
        return web
    }

    private fun action(activity: Activity, platform: SHARE_MEDIA, callback: ShareCallback): ShareAction {
        return ShareAction(activity).setPlatform(platform).setCallback(object : UMShareListener {
            override fun onStart(platform: SHARE_MEDIA) = callback.onStart()

            override fun onResult(platform: SHARE_MEDIA) = callback.onSuccess()

            override fun onError(platform: SHARE_MEDIA, t: Throwable) = callback.onError(t)

            override fun onCancel(platform: SHARE_MEDIA) = callback.onCancel()
        })
    }
}
