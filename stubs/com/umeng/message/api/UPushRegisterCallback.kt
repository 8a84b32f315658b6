// Stand-in for the Umeng push SDK (the served 6.0.1 does not work with Umeng common 9.x): the
// registration callback.
package com.umeng.message.api

interface UPushRegisterCallback {
    fun onSuccess(deviceToken: String)

    fun onFailure(errCode: String, errDesc: String)
}
