package info.myun.privacy

import androidx.fragment.app.DialogFragment

/**
 * The consent dialog PrivacyManager shows under tag "Privacy"; a subclass calls agree() when the
 * user agrees, and PrivacyManager dismisses it once the Application has completed.
 */
abstract class PrivacyDialog : DialogFragment() {

    /**
     * Stores the agreement and hands over to the Application's PrivacyApplicationHandler.
     */
    protected fun agree() {
        PrivacyManager.setupAgree(requireContext())
    }
}
