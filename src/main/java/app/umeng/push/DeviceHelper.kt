package app.umeng.push

import android.content.Context
import android.util.Log
import com.umeng.message.PushAgent
import com.umeng.message.api.UPushRegisterCallback

/**
 * 友盟推送设备信息
 */
object DeviceHelper {

    @Volatile
    private var deviceToken = ""

    /** 注册友盟推送，在用户同意隐私协议后、UmengManager.init 之后调用。 */
    fun register(context: Context) {
        PushAgent.getInstance(context).register(object : UPushRegisterCallback {
            override fun onSuccess(deviceToken: String) {
                this@DeviceHelper.deviceToken = deviceToken
            }

            override fun onFailure(errCode: String, errDesc: String) {
                Log.e("DeviceHelper", "register failed: $errCode $errDesc")
            }
        })
    }

    /**
     * 推送注册得到的设备token，注册成功前为空字符串
     */
    fun getDeviceToken(): String {
        return deviceToken
    }
}
