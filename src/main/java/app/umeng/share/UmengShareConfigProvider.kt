package app.umeng.share

/**
 * Contract for objects that create an UmengShareConfig on request.
 */
interface UmengShareConfigProvider {
    fun onCreateShareConfig(): UmengShareConfig
}
