/*
 * Builds a sign-in screen in code, with an email field, a password field and a button stacked
 * vertically. A tap on the button starts a coroutine in the activity's lifecycle scope and passes
 * the typed text to the injected token manager's signIn. If that call returns, the activity
 * reports RESULT_OK and closes; if it throws, a short error toast shows and the screen stays for
 * another try. AuthenticationActivityArgs stores the start mode in a Bundle under "startMode", by
 * its enum name.
 */
package com.weldaza.fma.feature.authentication

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.weldaza.fma.R
import com.weldaza.fma.core.data.AuthTokenManagerImpl
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/** Signs the user in with their email and password; RESULT_OK once signed in. */
class AuthenticationActivity : BmaAppCompatActivity() {

    enum class StartMode { LOGIN }

    private val authTokenManager: AuthTokenManagerImpl by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These input types bring up the email keyboard here and masked entry for the password
        // field.
        val email = EditText(this).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS }
        val password = EditText(this).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD }
        val signIn = Button(this).apply { setText(R.string.login_sign_in) }
        signIn.setOnClickListener {
            lifecycleScope.launch {
                try {
                    authTokenManager.signIn(email.text.toString(), password.text.toString())
                    // The result is set before finish(), so the caller receives RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    finish()
                } catch (e: Exception) {
                    Toast.makeText(this@AuthenticationActivity, R.string.generic_error_message, Toast.LENGTH_SHORT).show()
                }
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(email)
            addView(password)
            addView(signIn)
        })
    }
}

/** AuthenticationActivity's arguments: how it starts. */
data class AuthenticationActivityArgs(val startMode: AuthenticationActivity.StartMode) {
    fun toBundle(): Bundle = Bundle().apply { putString("startMode", startMode.name) }
}
