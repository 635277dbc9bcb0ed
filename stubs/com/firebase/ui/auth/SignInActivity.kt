/*
 * Stand-in for FirebaseUI Auth's sign-in screen (firebase-ui-auth can't run here): an email field and a Google
 * and an Email button, for the providers the app asked for, with its logo and terms. A button signs the email in
 * on the Auth stand-in (Google: verified; Email: unverified until a Google sign-in) and returns RESULT_OK; leaving
 * the screen returns RESULT_CANCELED with no response.
 */
package com.firebase.ui.auth

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.evvavel.rds.R
import com.google.firebase.auth.FirebaseAuth

class SignInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        intent.getIntExtra(EXTRA_THEME, 0).let { if (it != 0) setTheme(it) }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stub_sign_in)
        intent.getIntExtra(EXTRA_LOGO, 0).let { if (it != 0) findViewById<ImageView>(R.id.stub_sign_in_logo).setImageResource(it) }
        intent.getStringExtra(EXTRA_TOS)?.let {
            findViewById<TextView>(R.id.stub_sign_in_terms).text = "Terms: $it\nPrivacy: ${intent.getStringExtra(EXTRA_PRIVACY)}"
        }
        val providers = intent.getStringArrayListExtra(EXTRA_PROVIDERS) ?: arrayListOf("google.com", "password")
        button(R.id.stub_sign_in_google, "google.com", providers)
        button(R.id.stub_sign_in_email, "password", providers)
    }

    private fun button(id: Int, providerId: String, providers: List<String>) {
        val button = findViewById<Button>(id)
        button.visibility = if (providerId in providers) View.VISIBLE else View.GONE
        button.setOnClickListener {
            val field = findViewById<EditText>(R.id.stub_sign_in_address)
            val email = field.text.toString().trim()
            if (email.isEmpty()) {
                field.error = "Enter your email"
            } else {
                // Signs in by address alone, with no password or Google account check, unlike
                // FirebaseUI.
                FirebaseAuth.getInstance().signInLocally(email, providerId)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    companion object {
        const val EXTRA_PROVIDERS = "stub.providers"
        const val EXTRA_TOS = "stub.tos"
        const val EXTRA_PRIVACY = "stub.privacy"
        const val EXTRA_LOGO = "stub.logo"
        const val EXTRA_THEME = "stub.theme"
    }
}
