package app.pgyer.update

import android.net.Uri

/**
 * 下载进度与结果，在主线程回调
 */
interface PgyUpgradeFileDownloadListener {
    fun onProgress(currentByteSize: Long, totalByteSize: Long)

    fun onSuccess(fileUri: Uri)

    fun onFailure(msg: String)
}
