/*
 * Saves images for web page script, from a URL or, through a JSON parameter object, from a URL or
 * base64 data, and reports each outcome back to script. Below Android 10 a save first needs
 * external storage write permission. A request without it parks its input in a pending field and
 * launches a permission request, and the result then either resumes the save or reports failure.
 * The writing itself is done by MediaSaver, whose completion callback becomes a script callback.
 */
package app.media

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.container.HybridContainer
import info.myun.webapp.HybridLifecycleObject
import info.myun.webapp.app.module.media.impl.MediaSaver
import app.util.toJsonObject
import org.json.JSONObject

/**
 * 提供图片保存相关的 JavaScript 接口实现
 */
class MediaModule(container: HybridContainer) :
    HybridLifecycleObject(container),
    MediaObjectInterface {

    companion object {
        private const val TYPE_URL = 1
        private const val TYPE_BASE64 = 2

        private const val PARAM_TYPE = "type"
        private const val PARAM_IMG = "img"

        private const val RESULT_TYPE = "type"
        private const val RESULT_RESULT = "result"

        /**
         * Held in the companion, so these pending values are shared by every instance; each holds
         * one request, and a second request before the permission result replaces the first.
         */
        private var pendingSaveImage2Params: JSONObject? = null
        private var pendingSaveImageUrl: String? = null
    }

    /**
     * Non-null only below Android 10 when permission was denied at registration; while null, the
     * save methods skip the permission request and save directly.
     */
    private var writePermissionLauncher: ActivityResultLauncher<String>? = null
    private var writePermission2Launcher: ActivityResultLauncher<String>? = null

    override fun onRegisterForActivityResult(caller: ActivityResultCaller) {
        // From Android 10 on no write permission is requested, so both launchers stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_DENIED
        ) {
            // Both launchers are registered in the same branch, so the null check on this one in
            // the save methods also covers the second.
            writePermissionLauncher = caller.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
                if (granted) {
                    pendingSaveImageUrl?.let { saveImage(it) }
                } else {
                    Toast.makeText(requireActivity(), "未获取存储权限，保存图片失败", Toast.LENGTH_SHORT).show()
                    callJsFunctionCallback(MediaObjectInterface.METHOD_SAVE_IMAGE, 0)
                }
                // Cleared after either outcome so that a later grant cannot re-save an old URL.
                pendingSaveImageUrl = null
            }

            writePermission2Launcher = caller.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
                if (granted) {
                    pendingSaveImage2Params?.let { handleSaveImage2Params(it) }
                } else {
                    Toast.makeText(requireActivity(), "未获取存储权限，保存图片失败", Toast.LENGTH_SHORT).show()
                    callSaveImage2Callback(type = null, isSuccess = false)
                }
                pendingSaveImage2Params = null
            }
        }
    }

    override fun saveImage(url: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            writePermissionLauncher != null &&
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_DENIED
        ) {
            pendingSaveImageUrl = url
            writePermissionLauncher?.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }

        // The script callback receives 1 on success and 0 on failure.
        MediaSaver.saveUrlImage(requireContext(), url) { isSuccess ->
            callJsFunctionCallback(MediaObjectInterface.METHOD_SAVE_IMAGE, if (isSuccess) 1 else 0)
        }
    }

    override fun saveImage2(paramsJson: String) {
        val params = try {
            paramsJson.toJsonObject()
        } catch (exception: Exception) {
            // Input that does not parse as JSON is reported with a result of "0" and no type
            // field.
            callSaveImage2Callback(type = null, isSuccess = false)
            return
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            writePermissionLauncher != null &&
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_DENIED
        ) {
            pendingSaveImage2Params = params
            writePermission2Launcher?.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }

        handleSaveImage2Params(params)
    }

    private fun handleSaveImage2Params(params: JSONObject) {
        try {
            // getInt throws when type is missing or not numeric, which lands in the catch below
            // and is reported without a type.
            val type = params.getInt(PARAM_TYPE)
            when (type) {
                TYPE_URL -> {
                    // optString yields an empty string when img is absent, and that value is
                    // passed on as is.
                    val url = params.optString(PARAM_IMG)
                    MediaSaver.saveUrlImage(requireContext(), url) { isSuccess ->
                        callSaveImage2Callback(TYPE_URL, isSuccess)
                    }
                }
                TYPE_BASE64 -> {
                    val base64 = params.optString(PARAM_IMG)
                    MediaSaver.saveBase64Image(requireContext(), base64) { isSuccess ->
                        callSaveImage2Callback(TYPE_BASE64, isSuccess)
                    }
                }
                else -> {
                    // An unknown type is echoed back with a failure, so type 3 sends
                    // {"type":3,"result":"0"}.
                    callSaveImage2Callback(type, isSuccess = false)
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            callSaveImage2Callback(type = null, isSuccess = false)
        }
    }

    private fun callSaveImage2Callback(type: Int?, isSuccess: Boolean) {
        val result = JSONObject().apply {
            type?.let { put(RESULT_TYPE, it) }
            // The result is the string "1" or "0", unlike the numeric argument of the saveImage
            // callback; a base64 success sends {"type":2,"result":"1"}.
            put(RESULT_RESULT, if (isSuccess) "1" else "0")
        }
        callJsFunction(MediaObjectInterface.CALLBACK_SAVE_IMAGE_2, result)
    }
}
