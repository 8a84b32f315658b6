/*
 * Records in SharedPreferences whether the user agreed to a privacy notice of a given version, and
 * gates the application's handler on it. The public setup overloads either call the handler at
 * once when already agreed, or observe agreement and show the dialog until it arrives. setupAgree
 * stores the flag and, once the application calls back, pushes true into the shared
 * agreedLiveData. Each AgreedLiveData mirrors that value while active, and AgreeObserver then
 * dismisses the dialog and completes the caller's callback.
 */
package info.myun.privacy

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

object PrivacyManager {
    private const val CONFIG_NAME = "AppPrivacy"
    private const val KEY_PRIVACY_VERSION = "user_privacy_version"
    private const val PRIVACY_VERSION_DEFAULT = "v1"
    private const val KEY_PRIVACY_AGREED = "user_privacy_agreed"
    /**
     * This value is shared by every AgreedLiveData; observeAgreed sets it on the main thread, and
     * CompleteCallback posts to it from any thread.
     */
    private val agreedLiveData = MutableLiveData<Boolean>()

    private fun callApplicationHandler(context: Context, callback: PrivacyApplicationCallback) {
        // Throws RuntimeException unless the Application implements PrivacyApplicationHandler, so
        // both setup and setupAgree depend on it.
        val application = context.applicationContext as Application
        if (application is PrivacyApplicationHandler) {
            application.onAgreePrivacy(callback)
        } else throw RuntimeException("Application没有实现PrivacyHandler")
    }

    private fun observeAgreed(context: Context): LiveData<Boolean> {
        // Seeds the shared value from storage, so a new observer receives false and shows the
        // dialog; setValue must run on the main thread.
        agreedLiveData.value = isAgree(context)
        return AgreedLiveData()
    }

    private fun setup(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        fragmentManager: FragmentManager,
        dialogFactory: PrivacyDialogFactory,
        version: String,
        callback: PrivacyApplicationCallback
    ) {
        // Must run before isAgree, because a version change clears the stored flag that the check
        // reads.
        setupVersion(context, version)
        if (isAgree(context)) {
            // When already agreed, the application receives the caller's own callback, and no
            // observer or dialog is set up.
            callApplicationHandler(context, callback)
        } else {
            observeAgreed(context).observe(
                lifecycleOwner,
                AgreeObserver(fragmentManager, callback, dialogFactory)
            )
        }
    }

    // Stores the new version and resets the agreement when the stored version differs from it
    @SuppressLint("ApplySharedPref")
    private fun setupVersion(context: Context, versionNew: String) {
        val preferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
        val version = preferences.getString(KEY_PRIVACY_VERSION, PRIVACY_VERSION_DEFAULT)
        // Example: with nothing stored the read gives "v1"; passing "v1" writes nothing, while
        // passing "v2" stores "v2" and resets agreed to false.
        if (version != KEY_PRIVACY_VERSION && version != versionNew) {
            preferences
                .edit().putString(KEY_PRIVACY_VERSION, versionNew)
                .putBoolean(KEY_PRIVACY_AGREED, false)
                .commit()
        }
    }

    fun isAgree(context: Context): Boolean {
        val preferences = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
        return preferences.getBoolean(KEY_PRIVACY_AGREED, false)
    }

    fun setup(
        fragment: Fragment,
        dialogFactory: PrivacyDialogFactory,
        version: String,
        callback: PrivacyApplicationCallback
    ) {
        setup(
            fragment.requireContext(),
            fragment.viewLifecycleOwner,
            fragment.childFragmentManager,
            dialogFactory,
            version,
            callback
        )
    }

    fun setup(
        activity: FragmentActivity,
        dialogFactory: PrivacyDialogFactory,
        version: String,
        callback: PrivacyApplicationCallback
    ) {
        setup(
            activity,
            activity,
            activity.supportFragmentManager,
            dialogFactory,
            version,
            callback
        )
    }

    class CompleteCallback : PrivacyApplicationCallback {
        override fun complete() {
            // postValue lets complete() be called from any thread; the value reaches
            // AgreedLiveData's observer on the main thread.
            agreedLiveData.postValue(true)
        }
    }

    class AgreedLiveData : LiveData<Boolean>() {
        val observer: Observer<Boolean> = Observer {
            // A null value counts as not agreed; re-subscribing in onActive hands back the same
            // value, which is not delivered again.
            if ((it ?: false) != value) setValue(
                it ?: false
            )
        }

        /**
         * The shared value is observed only while this LiveData is active, so an inactive owner
         * leaves no forever-observer behind.
         */
        override fun onActive() {
            agreedLiveData.observeForever(
                observer
            )
        }

        override fun onInactive() {
            super.onInactive()
            agreedLiveData.removeObserver(
                observer
            )
        }
    }

    class AgreeObserver(
        private val fragmentManager: FragmentManager,
        private val callback: PrivacyApplicationCallback,
        private val dialogFactory: PrivacyDialogFactory
    ) : Observer<Boolean> {
        override fun onChanged(value: Boolean) {
            if (value) {
                val fragment = fragmentManager.findFragmentByTag("Privacy")
                if (fragment is DialogFragment) {
                    // Dismissing with state loss allowed avoids failing when the host's state has
                    // already been saved.
                    fragment.dismissAllowingStateLoss()
                }
                callback.complete()
            } else if (fragmentManager.findFragmentByTag("Privacy") == null) {
                dialogFactory.create().show(fragmentManager, "Privacy")
            }
        }
    }

    internal fun setupAgree(context: Context) {
        context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_PRIVACY_AGREED, true)
            .apply()
        // The application gets CompleteCallback rather than the setup caller's callback; its
        // complete() drives AgreeObserver, which in turn completes the caller.
        callApplicationHandler(context, CompleteCallback())
    }
}
