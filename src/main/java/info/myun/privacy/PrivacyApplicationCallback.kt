/*
 * Lets an application signal that its post-agreement work has finished.
 */
package info.myun.privacy

interface PrivacyApplicationCallback {
    fun complete()
}
