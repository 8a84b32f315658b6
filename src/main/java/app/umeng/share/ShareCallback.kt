package app.umeng.share

/**
 * 分享结果回调
 */
interface ShareCallback {
    fun onStart()

    fun onSuccess()

    fun onCancel()

    fun onError(err: Throwable)
}
