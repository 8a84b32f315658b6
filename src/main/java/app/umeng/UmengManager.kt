/*
 * Holds process-wide state for a two-step UMeng start-up. preInit stores the app key and channel
 * and calls UMConfigure.preInit. init requires preInit to have run, then passes those stored
 * values with a secret to UMConfigure.init. Repeated calls of either step return early.
 */
package app.umeng

import android.content.Context
import com.umeng.commonsdk.UMConfigure

/**
 * UMeng组件管理
 */
object UmengManager {

    /**
     * 是否进行过preInit
     */
    private var isPreInit = false

    /**
     * 是否进行过init
     */
    private var isInit: Boolean = false

    /**
     * appKey
     */
    private var appKey: String? = null

    /**
     * channel
     */
    private var channel: String? = null

    /**
     * 是否进行过init
     */
    fun isSdkInit(): Boolean {
        return isPreInit && isInit
    }

    /**
     * 组件预初始化，在Application的onCreate中调用，而init方法只能在用户同意隐私协议后调用。不传入secret需要在manifest文件中配置。
     */
    fun preInit(context: Context,
                appKey: String,
                channel: String) {
        // Once init has run, preInit is ignored, so the stored key and channel stay unchanged.
        if (isInit) return
        if (isPreInit) return
        UMConfigure.setLogEnabled(true)
        UMConfigure.preInit(context, appKey, channel)
        this.appKey = appKey
        this.channel = channel
        isPreInit = true
    }

    /**
     * 只能在用户同意隐私协议后调用
     */
    fun init(context: Context, secret: String) {
        if (isInit) return
        // check throws IllegalStateException when preInit hasn't run.
        check(isPreInit) { "请在Application的onCreate中调用init方法" }
        UMConfigure.init(context, appKey ?: error("appKey为空"),
                channel ?: error("channel为空"), UMConfigure.DEVICE_TYPE_PHONE, secret)
        isInit = true
    }
}
