package info.myun.webapp.app.module.media.impl

import android.content.ContentValues
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.ByteArrayInputStream
import kotlin.concurrent.thread

/**
 * 保存图片到相册（MediaStore 的 Pictures）。保存在子线程中进行，回调也在该子线程中调用
 */
object MediaSaver {

    private val okHttpClient = OkHttpClient()

    /**
     * 下载网络图片并保存到相册
     *
     * @param callback 是否保存成功，下载失败或写入失败为 false
     */
    fun saveUrlImage(context: Context, url: String, callback: (Boolean) -> Unit) {
        thread {
            val bytes = try {
                okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (response.isSuccessful) response.body?.bytes() else null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            callback(bytes != null && insertImage(context, bytes))
        }
    }

    /**
     * 解码 Base64 图片（可带 "data:image/png;base64," 前缀）并保存到相册
     *
     * @param callback 是否保存成功，无法解码或写入失败为 false
     */
    fun saveBase64Image(context: Context, base64: String, callback: (Boolean) -> Unit) {
        thread {
            val bytes = try {
                Base64.decode(base64.substringAfter("base64,"), Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                null
            }
            callback(bytes != null && insertImage(context, bytes))
        }
    }

    private fun insertImage(context: Context, bytes: ByteArray): Boolean {
        // The MIME type is read from the bytes as Android decodes them; bytes it cannot read are not saved.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeStream(ByteArrayInputStream(bytes), null, options)
        val mimeType = options.outMimeType ?: return false
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_${System.currentTimeMillis()}")
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }
        val resolver = context.contentResolver
        var uri: Uri? = null
        return try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            resolver.openOutputStream(uri)!!.use { it.write(bytes) }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            // An entry whose bytes could not be written is removed from the gallery.
            uri?.let { resolver.delete(it, null, null) }
            false
        }
    }
}
