package app.bridge

import app.container.HybridContainer
import app.hybrid.jsbridge.HybridAppJsBridge
import java.io.Serializable

/**
 * Makes the objects a page sees, keyed by their JavaScript name. It travels in WebAppFragment's
 * arguments, so it must be Serializable.
 */
interface JavascriptInterfaceFactory : Serializable {

    fun create(container: HybridContainer): Map<String, Any>

    companion object {
        /**
         * HybridAppJsBridge under the name "android".
         */
        fun defaultFactory(): JavascriptInterfaceFactory = DefaultJavascriptInterfaceFactory()
    }
}

internal class DefaultJavascriptInterfaceFactory : JavascriptInterfaceFactory {
    override fun create(container: HybridContainer): Map<String, Any> {
        return mapOf("android" to HybridAppJsBridge(container))
    }
}
