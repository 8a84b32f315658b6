/*
 * Creates a SplashPrivacyDialog from the title and content given at construction, each time create
 * is called.
 */
package app.privacy.ui

import info.myun.privacy.PrivacyDialog
import info.myun.privacy.PrivacyDialogFactory

class SplashPrivacyDialogFactory(private val title: CharSequence,
                                 private val content: CharSequence) : PrivacyDialogFactory {

    override fun create(): PrivacyDialog {
        return SplashPrivacyDialog.newInstance(title, content)
    }

    companion object
}
