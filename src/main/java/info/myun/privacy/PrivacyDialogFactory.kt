/*
 * Supplies a new privacy dialog each time one has to be shown.
 */
package info.myun.privacy

interface PrivacyDialogFactory {
    fun create(): PrivacyDialog
}
