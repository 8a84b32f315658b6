/*
 * Extensions let a Fragment or FragmentActivity host a WebAppFragment in a container view, or open
 * a URL in WebActivity. Each launchApp refuses to run once the host has reached STARTED, then
 * replaces the container's content with a new WebAppFragment.
 */
package app.launch

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import app.bridge.WebAppFragment
import info.myun.webapp.app.R
import app.bridge.JavascriptInterfaceFactory
import app.bridge.WebActivity

// for Fragment
fun Fragment.launchApp(
    appUrl: String,
    factory: JavascriptInterfaceFactory = JavascriptInterfaceFactory.defaultFactory(),
    container: Int = R.id.container,
) {
    // viewLifecycleOwner throws before the view exists, so this works only from onViewCreated
    // until the view starts.
    if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        throw IllegalStateException("必须在Fragment的onViewCreated中启动WebApp")
    }
    WebAppFragment
        .newInstance(appUrl, factory)
        .also {
            childFragmentManager.beginTransaction().replace(container, it).commit()
        }
}

fun Fragment.launchWeb(webUrl: String) {
    WebActivity.open(requireContext(), webUrl)
}

// for FragmentActivity
fun FragmentActivity.launchApp(
    appUrl: String,
    factory: JavascriptInterfaceFactory = JavascriptInterfaceFactory.defaultFactory(),
    container: Int = R.id.container
) {
    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        throw IllegalStateException("必须在Activity的onCreate中启动WebApp")
    }
    WebAppFragment
        .newInstance(appUrl, factory)
        .also {
            // commit is asynchronous; the fragment attaches when the manager runs pending
            // transactions.
            supportFragmentManager.beginTransaction().replace(container, it).commit()
        }
}

fun FragmentActivity.launchWeb(webUrl: String) {
    WebActivity.open(this, webUrl)
}
