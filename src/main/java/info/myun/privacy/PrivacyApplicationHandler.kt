/*
 * Implemented by the Application to run work once privacy is agreed.
 */
package info.myun.privacy

interface PrivacyApplicationHandler {
    fun onAgreePrivacy(callback: PrivacyApplicationCallback)
}
