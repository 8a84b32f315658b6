/*
 * Lets page JavaScript start a share. shareWithApp parses the JSON into a ShareParam, stores it as
 * the pending request and asks for storage write permission. The permission callback registered in
 * onRegisterForActivityResult runs dispatchShare on the stored request if permission is granted,
 * and clears the request either way. dispatchShare picks a ShareHelper call from shareType and
 * shareMedia, then reports success as 1 and cancel or error as 0 to the page's shareWithApp
 * callback. onRegisterForActivityResult must run before shareWithApp, because the launcher is
 * lateinit.
 */
package webapp.share

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.umeng.share.ShareCallback
import app.umeng.share.ShareHelper
import com.google.gson.reflect.TypeToken
import info.myun.umeng.share.UmengShareMinParams
import info.myun.umeng.share.UmengShareWebParams
import info.myun.webapp.HybridLifecycleObject
import info.myun.webapp.share.params.ShareParam
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import app.container.HybridContainer
import app.util.defaultJsonConverter

/**
 * 微信分享模块：先申请存储权限，授权后再执行分享。
 */
class ShareWXModule(container: HybridContainer) : HybridLifecycleObject(container), ShareObjectInterface {
    /**
     * Holds one pending request only, so a second shareWithApp call before the permission result
     * overwrites the first.
     */
    private var shareParamsNewest: ShareParam? = null
    /**
     * Set in onRegisterForActivityResult; launching it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sharePermissionLauncher: ActivityResultLauncher<String>

    private fun dispatchShare(param: ShareParam) {
        // Success sends shareWithAppCallback=1, while cancel and error both send 0, so the page
        // cannot tell those two apart; onStart only logs.
        val callback = object : ShareCallback {
            override fun onStart() {
                Log.d("分享开始的回调", "分享开始的回调")
            }

            override fun onSuccess() {
                callJsFunctionCallback(
                    name = "shareWithApp",
                    param = "shareWithAppCallback=1",
                )
            }

            override fun onCancel() {
                callJsFunctionCallback(
                    name = "shareWithApp",
                    param = "shareWithAppCallback=0",
                )
            }

            override fun onError(err: Throwable) {
                callJsFunctionCallback(
                    name = "shareWithApp",
                    param = "shareWithAppCallback=0",
                )
            }
        }

        // Values that match no branch fall through silently, so nothing is shared and no callback
        // reaches the page. For example, shareType 2 with shareMedia 3 does nothing.
        when (param.shareType) {
            // Type 0 always uses the generic web share and ignores shareMedia.
            SHARE_TYPE_ACTION -> {
                val shareWebParams = UmengShareWebParams.builder().link(param.link)
                    .title(param.title)
                    .description(param.desc)
                    .imageUrl(param.imgUrl)
                    .build()
                ShareHelper.shareWeb(requireActivity(), shareWebParams, callback)
            }

            SHARE_TYPE_WEIXIN -> {
                when (param.shareMedia) {
                    SHARE_MEDIA_WEB -> {
                        val shareWebParams = UmengShareWebParams.builder().link(param.link)
                            .title(param.title)
                            .description(param.desc)
                            .imageUrl(param.imgUrl)
                            .build()
                        ShareHelper.shareWeixinWeb(requireActivity(), shareWebParams, callback)
                    }
                    // A null imgUrl is passed as an empty string.
                    SHARE_MEDIA_IMG -> ShareHelper.shareWeixinImage(requireActivity(), param.imgUrl ?: "", callback)
                    // Mini-program shares use shareTitle instead of title and add shareUrl,
                    // userName and mType.
                    SHARE_MEDIA_MINI_PRO -> {
                        val shareParams = UmengShareMinParams.builder()
                            .imageUrl(param.imgUrl)
                            .link(param.link)
                            .title(param.shareTitle)
                            .shareUrl(param.shareUrl)
                            .userName(param.userName)
                            .miniProgramType(param.mType)
                            .build()
                        ShareHelper.shareWeixinMini(requireActivity(), shareParams, callback)
                    }
                }
            }

            // Type 2 handles only web (0) and image (2) media.
            SHARE_TYPE_WEIXIN_CIRCLE -> {
                when (param.shareMedia) {
                    SHARE_MEDIA_WEB -> {
                        val shareWebParams = UmengShareWebParams.builder().link(param.link)
                            .title(param.title)
                            .description(param.desc)
                            .imageUrl(param.imgUrl)
                            .build()
                        ShareHelper.shareCircleWeb(requireActivity(), shareWebParams, callback)
                    }
                    SHARE_MEDIA_IMG -> ShareHelper.shareCircleImage(requireActivity(), param.imgUrl ?: "", callback)
                }
            }
        }
    }

    /**
     * Downloads imageUrl through getShareImageByte and decodes the full byte array into a Bitmap.
     */
    private fun createQrCodeImage(imageUrl: String, context: String): Bitmap {
        val bytes = getShareImageByte(imageUrl)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Reads the whole response body into memory. Any exception, such as a malformed URL or a
     * timeout, is logged and yields an empty array instead of propagating.
     */
    private fun getShareImageByte(imageUrl: String?): ByteArray {
        try {
            val url = URL(imageUrl)
            val conn = url.openConnection() as HttpURLConnection
            // Only the connect phase is limited to 6000 ms.
            conn.connectTimeout = 6000
            conn.doInput = true
            conn.useCaches = false
            val inputStream: InputStream = conn.inputStream
            val bos = ByteArrayOutputStream()
            val data = ByteArray(1024)
            var len = 0
            // read returns -1 at end of stream, and each pass writes only the len bytes actually
            // read. For example, a 2500-byte body might arrive as 1024, 1024 and 452 bytes.
            while (inputStream.read(data).also { len = it } != -1) {
                bos.write(data, 0, len)
            }
            bos.flush()
            inputStream.close()
            return bos.toByteArray()
        } catch (e: Exception) {
            Log.e("getShareImageBitmap", imageUrl!!)
            e.printStackTrace()
        }
        return ByteArray(0)
    }

    override fun onRegisterForActivityResult(caller: ActivityResultCaller) {
        super.onRegisterForActivityResult(caller)
        // RequestPermission yields true when granted; if permission is denied, the pending request
        // is dropped and no JavaScript callback is sent.
        sharePermissionLauncher = caller.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                shareParamsNewest?.let {
                    dispatchShare(it)
                }
            }
            // Cleared on both outcomes so that a later permission result cannot dispatch a stale
            // request.
            shareParamsNewest = null
        }
    }

    override fun shareWithApp(paramsJson: String) {
        val shareParam = defaultJsonConverter.fromJson<ShareParam>(paramsJson, object : TypeToken<ShareParam>() {}.type)
        shareParamsNewest = shareParam
        Log.e("shareWithApp", "shareModel.imageUrl=" + shareParam.imgUrl)

        // The share itself runs only from the permission callback, never directly here.
        sharePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    companion object {
        /**
         * shareType values matched in dispatchShare.
         */
        private const val SHARE_TYPE_ACTION = 0
        private const val SHARE_TYPE_WEIXIN = 1
        private const val SHARE_TYPE_WEIXIN_CIRCLE = 2

        /**
         * shareMedia values, read only when shareType is 1 or 2.
         */
        private const val SHARE_MEDIA_WEB = 0
        private const val SHARE_MEDIA_BASE64 = 1
        private const val SHARE_MEDIA_IMG = 2
        private const val SHARE_MEDIA_MINI_PRO = 3
    }
}
