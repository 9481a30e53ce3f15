/*
 * Decides the first screen from a stored consent flag. When the flag is set, MainActivity opens at
 * once. Otherwise a dialog shows the consent message, with the two document names made tappable.
 * Only the positive button stores the flag and continues; the negative button closes the activity
 * without opening anything.
 */
package com.github.dalsania.tingshu.ui

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.github.dalsania.tingshu.R
import com.github.dalsania.tingshu.databinding.DialogTermsPrivacyBinding
import com.github.dalsania.tingshu.ui.home.MainActivity
import com.github.dalsania.tingshu.ui.setting.WebViewAssetsActivity
import com.github.dalsania.tingshu.utils.Prefs
import org.jetbrains.anko.startActivity

/**
 * The launcher entry. On first run it asks for consent to the user agreement and privacy policy,
 * then opens MainActivity. SplashActivity2/3/4 are the same screen under other launcher icons.
 */
open class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is checked before any view is built, so a user who already agreed never sees
        // the dialog and this activity finishes at once.
        if (Prefs.isTermsAgreed) {
            openMain()
            return
        }
        // The dialog's content comes from this binding, and its text view receives the spans built
        // below.
        val binding = DialogTermsPrivacyBinding.inflate(layoutInflater)
        val text = SpannableStringBuilder(getString(R.string.terms_privacy_msg))
        // Each name is linked only where it first occurs in the message. A name the message does
        // not contain stays plain text.
        link(text, getString(R.string.user_agreement), 1)
        link(text, getString(R.string.privacy_policy), 0)
        binding.termsPrivacyText.text = text
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans, so
        // the links would do nothing.
        binding.termsPrivacyText.movementMethod = LinkMovementMethod.getInstance()
        // setCancelable(false) stops Back and outside taps from closing the dialog, so one of the
        // two buttons must be chosen.
        AlertDialog.Builder(this)
            .setTitle(R.string.terms_privacy_title)
            .setView(binding.root)
            .setCancelable(false)
            .setPositiveButton(R.string.agree) { _, _ ->
                Prefs.isTermsAgreed = true
                openMain()
            }
            .setNegativeButton(R.string.disagree) { _, _ -> finish() }
            .show()
    }

    /** Makes the name of a document in the text open it (type 0 privacy policy, 1 user agreement). */
    private fun link(text: SpannableStringBuilder, name: String, type: Int) {
        // indexOf returns the first match. If the name appears twice, only the first copy becomes
        // clickable.
        val start = text.indexOf(name)
        if (start < 0) return
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted right at its
        // start or end.
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity<WebViewAssetsActivity>("type" to type)
            }
        }, start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun openMain() {
        startActivity<MainActivity>()
        // finish removes the splash from the back stack, so pressing Back in MainActivity does not
        // return here.
        finish()
    }
}

class SplashActivity2 : SplashActivity()

class SplashActivity3 : SplashActivity()

class SplashActivity4 : SplashActivity()
