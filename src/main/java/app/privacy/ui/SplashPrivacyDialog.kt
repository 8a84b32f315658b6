package app.privacy.ui

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import info.myun.privacy.PrivacyDialog
import info.myun.webapp.app.R

/**
 * The splash-screen consent dialog: title, content, agree and disagree; it cannot be cancelled.
 */
class SplashPrivacyDialog : PrivacyDialog() {

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_CONTENT = "content"

        fun newInstance(title: CharSequence, content: CharSequence): SplashPrivacyDialog {
            return SplashPrivacyDialog().apply {
                arguments = Bundle().apply {
                    putCharSequence(ARG_TITLE, title)
                    putCharSequence(ARG_CONTENT, content)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.privacy_splash_dialog, container, false)
        view.findViewById<TextView>(R.id.privacy_title).text =
            requireArguments().getCharSequence(ARG_TITLE)
        view.findViewById<TextView>(R.id.privacy_content).apply {
            text = requireArguments().getCharSequence(ARG_CONTENT)
            // Scrolls long content and lets links in it be clicked.
            movementMethod = LinkMovementMethod.getInstance()
        }
        view.findViewById<View>(R.id.privacy_agree).setOnClickListener { agree() }
        // Without consent the app does not go on.
        view.findViewById<View>(R.id.privacy_disagree).setOnClickListener { requireActivity().finish() }
        return view
    }
}
