/*
 * Downloads an upgrade APK over HTTP or HTTPS into the app's private files and returns a
 * FileProvider content URI for it. download checks the URL scheme, queues an OkHttp call, streams
 * the body into one fixed file name while reporting progress, then builds the URI from the package
 * name. Every callback goes through a wrapper that posts it to the main thread. The returned
 * Cancelable sets a flag that the read loop checks and detaches the listener, so nothing new is
 * delivered after cancel.
 */
package app.pgyer.update

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.FileProvider
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class PgyUpgradeFileDownloader {

    companion object {
        private const val SCHEME_HTTP = "http"

        private const val SCHEME_HTTPS = "https"

        private const val DEFAULT_DOWNLOAD_FILE_NAME = "upgrade.apk"

        private const val PROVIDER_NAME = "%s.upgradeFileProvider"

        /**
         * Matching is exact and case-sensitive, so an upper-case scheme, or a URL with no scheme
         * (null), is rejected.
         */
        private val URL_SCHEME = arrayOf(SCHEME_HTTP, SCHEME_HTTPS)
    }

    private val okHttpClient = OkHttpClient()

    interface Cancelable {
        fun cancel()
    }

    fun download(
        context: Context,
        url: String,
        listener: PgyUpgradeFileDownloadListener
    ): Cancelable {
        val listenerWrap = UpgradeFileDownloadListenerWrap(listener)
        // Read by the read loop on OkHttp's worker thread and set only by cancel.
        var canceled = false
        val cancelable = object : Cancelable {
            override fun cancel() {
                canceled = true
                listenerWrap.release()
            }
        }
        try {
            val uri = Uri.parse(url)
            // On rejection, failure is reported through the wrapper and no request is sent, but
            // the Cancelable is still returned.
            if (!URL_SCHEME.contains(uri.scheme)) {
                listenerWrap.onFailure("不支持的下载协议")
                return cancelable
            }
            val request = Request.Builder()
                .url(url)
                .build()
            okHttpClient.newCall(request).enqueue(object : Callback {
                // use closes the response on every path, including the early return when canceled.
                override fun onResponse(call: Call, response: Response) { response.use {
                    val responseBody = response.body
                    if (response.isSuccessful && responseBody != null) {
                        try {
                            // contentLength is -1 when the size is unknown, and it is passed on
                            // unchanged, giving for example progress (2048, -1).
                            var totalByteSize: Long = responseBody.contentLength()
                            var currentByteSize: Long = 0
                            // MODE_PRIVATE overwrites any earlier upgrade.apk, so a download that
                            // is canceled or fails leaves a partial file behind.
                            context.openFileOutput(
                                DEFAULT_DOWNLOAD_FILE_NAME, Context.MODE_PRIVATE
                            ).use { fos ->
                                val inputStream = responseBody.byteStream()
                                val buffer = ByteArray(1024)
                                var length: Int
                                while (inputStream.read(buffer).also { length = it } != -1) {
                                    // Checked only after a read returns, so a cancel takes effect
                                    // on the next chunk. This failure is dropped because release
                                    // has already cleared the listener.
                                    if (canceled) {
                                        listenerWrap.onFailure("下载取消")
                                        return
                                    }
                                    currentByteSize += length
                                    fos.write(buffer, 0, length)
                                    // A 3000-byte body reports 1024, 2048, then 3000.
                                    listenerWrap.onProgress(currentByteSize, totalByteSize)
                                }
                                fos.flush()
                            }
                            // A provider with this authority, packageName plus
                            // ".upgradeFileProvider", must cover the file's directory; otherwise
                            // getUriForFile throws and the catch below reports 下载失败.
                            val authority = String.format(
                                PROVIDER_NAME, context.packageName
                            )
                            val fileUri = FileProvider.getUriForFile(
                                context,
                                authority, context.getFileStreamPath(
                                    DEFAULT_DOWNLOAD_FILE_NAME
                                )
                            )
                            Log.d("UpgradeFileDownloader", "download url = $fileUri")
                            listenerWrap.onSuccess(fileUri)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            listenerWrap.onFailure("下载失败")
                        }
                    } else {
                        listenerWrap.onFailure("服务响应异常")
                    }
                } }

                override fun onFailure(call: Call, e: IOException) {
                    listenerWrap.onFailure("网络异常")
                }
            })
        } catch (e: Exception) {
            Log.e("UpgradeFileDownloader", "下载异常")
            e.printStackTrace()
            // Only for errors raised while building the request, such as a URL that
            // Request.Builder rejects. It calls the raw listener directly on the caller's thread,
            // not through the wrapper.
            listener.onFailure("下载失败")
        }
        return cancelable
    }

    /**
     * Moves every callback onto the main thread and allows the listener to be detached.
     */
    class UpgradeFileDownloadListenerWrap(listener: PgyUpgradeFileDownloadListener) :
        PgyUpgradeFileDownloadListener {
        private var listener: PgyUpgradeFileDownloadListener? = listener
        private val handler = Handler(Looper.getMainLooper())

        override fun onProgress(currentByteSize: Long, totalByteSize: Long) {
            // The listener is captured before posting, so a callback posted before release still
            // runs.
            listener?.let { listener -> handler.post { listener.onProgress(currentByteSize, totalByteSize) } }
        }

        override fun onSuccess(fileUri: Uri) {
            listener?.let { listener -> handler.post { listener.onSuccess(fileUri) } }
        }

        override fun onFailure(msg: String) {
            listener?.let { listener -> handler.post { listener.onFailure(msg) } }
        }

        fun release() {
            // After this, new callbacks are ignored; ones already queued are not removed.
            listener = null
        }
    }
}
