// Stand-in for the Pgyer SDK (not served by Maven Central): the answer of an update check.
package com.pgyer.pgyersdk.callback

import com.pgyer.pgyersdk.model.CheckSoftModel

/**
 * Answers PgyerSDKManager.checkSoftwareUpdate on the main thread.
 */
interface CheckoutCallBack {
    /** The check failed (no server set, network error, bad answer). */
    fun onFail(error: String)

    /** The server has a build of this app: the newest one. */
    fun onNewVersionExist(model: CheckSoftModel)

    /** The server has no build of this app. */
    fun onNonentityVersionExist(string: String)
}
