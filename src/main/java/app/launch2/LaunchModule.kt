package app.launch2

import app.bridge.WebActivity
import app.bridge.WebAppFragment
import app.container.HybridContainer
import app.container.HybridObject
import app.util.toJsonObject

class LaunchModule(container: HybridContainer) : HybridObject(container), LaunchObjectInterface {

    /**
     * Opens the params' "url" in WebActivity; false when there is none.
     */
    override fun showAdPage(paramsJson: String): Boolean {
        val url = paramsJson.toJsonObject().optString("url")
        if (url.isEmpty()) {
            return false
        }
        WebActivity.open(requireContext(), url)
        return true
    }

    override fun showGuidePage(paramsJson: String) {
        showAdPage(paramsJson)
    }

    /**
     * Hides the image that WebAppFragment shows over the page; runs on the main thread.
     */
    override fun removeLaunchImage() {
        getMainHandler().post {
            (getWebAppContainer() as? WebAppFragment)?.removeLaunchImage()
        }
    }
}
