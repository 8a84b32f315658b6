package info.myun.webapp

import androidx.activity.result.ActivityResultCaller
import app.container.HybridContainer
import app.container.HybridObject

/**
 * A HybridObject that registers for activity results: it hands itself to its container when built,
 * and the container calls onRegisterForActivityResult before it is STARTED.
 */
open class HybridLifecycleObject(container: HybridContainer) : HybridObject(container) {

    init {
        container.addLifecycleObject(this)
    }

    open fun onRegisterForActivityResult(caller: ActivityResultCaller) {
    }
}
