/*
 * Connects a WebView's file inputs to Android pickers and the camera. onShowFileChooser stores the
 * page's callback and picks a launcher from the first accepted MIME type, and that launcher's
 * result handler later answers the stored callback. Both launchers register at construction, so
 * AndroidX requires this client to be built before its result caller is STARTED. A captured photo
 * goes to a FileProvider-shared cache file whose URI waits in cameraUri.
 */
package app.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import java.io.File

open class FileChooserChromeClient(resultCaller: ActivityResultCaller) : WebChromeClient() {
    /**
     * Adds read and write grants so the camera app may write the photo into the content URI it is
     * handed.
     */
    class TakePictureContract : ActivityResultContracts.TakePicture() {
        override fun createIntent(context: Context, input: Uri): Intent {
            return super.createIntent(context, input).apply {
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
        }
    }

    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Set just before the camera launches and read by takePictureLauncher when the result comes
     * back.
     */
    private var cameraUri: Uri? = null

    private val intentLauncher =
        resultCaller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // On success only the single URI in the result intent's data is passed on; a missing
            // URI or any other result code yields an empty array.
            if (it.resultCode == Activity.RESULT_OK) {
                // 选择了文件
                if (it.data?.data != null) {
                    filePathCallback?.onReceiveValue(arrayOf(it.data!!.data!!))
                } else {
                    filePathCallback?.onReceiveValue(arrayOf())
                }
            } else {
                filePathCallback?.onReceiveValue(arrayOf())
            }
        }

    private val takePictureLauncher =
        resultCaller.registerForActivityResult(TakePictureContract()) { isSaved ->
            filePathCallback?.let {
                // Only a photo the camera reports as saved is returned; otherwise the page gets an
                // empty array.
                if (isSaved && cameraUri != null) {
                    it.onReceiveValue(arrayOf(cameraUri!!))
                } else {
                    it.onReceiveValue(arrayOf())
                }
            }
        }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        this.filePathCallback = filePathCallback
        if (fileChooserParams.acceptTypes.isNotEmpty()
            && fileChooserParams.acceptTypes[0].startsWith("image")
        ) {
            if (fileChooserParams.isCaptureEnabled) {
                val dir = File(File(webView.context.cacheDir, "webapp"), "picture")
                if (dir.exists().not()) {
                    dir.mkdirs()
                }
                // Named by the current millisecond count so each capture normally gets its own
                // file.
                val picture = File(dir, "${System.currentTimeMillis()}.jpg")
                // getUriForFile throws unless a FileProvider with this authority is declared and
                // its paths cover the cache directory.
                cameraUri = FileProvider.getUriForFile(
                    webView.context,
                    webView.context.packageName + ".WebAppFileProvider",
                    picture
                )
                takePictureLauncher.launch(cameraUri)
            } else {
                val intent = Intent(Intent.ACTION_PICK).apply {
                    setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileChooserParams.acceptTypes[0])
                }
                intentLauncher.launch(intent)
            }
        } else if (fileChooserParams.acceptTypes.isNotEmpty()
            && fileChooserParams.acceptTypes[0].startsWith("video")
        ) {
            val intent = Intent(Intent.ACTION_PICK).apply {
                setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileChooserParams.acceptTypes[0])
            }
            intentLauncher.launch(intent)
        } else if (fileChooserParams.acceptTypes.isNotEmpty()
            && fileChooserParams.acceptTypes[0].startsWith("audio")
        ) {
            val intent = Intent(Intent.ACTION_PICK).apply {
                setDataAndType(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fileChooserParams.acceptTypes[0])
            }
            intentLauncher.launch(intent)
        } else {
            // Other or missing accept types fall back to the WebView's own chooser intent.
            intentLauncher.launch(fileChooserParams.createIntent())
        }
        // Returning true tells the WebView the request is taken and the stored callback will be
        // answered.
        return true
    }
}
