package com.dorderio.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.network.UserRepository
import com.dorderio.app.utilities.isAccountSetupDisabled
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.whenSetupNeeded
import com.solrelix.dorderio.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The launcher: a signed-in user goes on to the main screen; anyone else is taken to sign in
 * first, and goes on once he has.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class LandingActivity : Hilt_LandingActivity() {
    @Inject
    @Named("ApplicationScope")
    lateinit var applicationScope: CoroutineScope

    @Inject
    lateinit var formatsRepository: FormatsRepository

    @Inject
    lateinit var userRepository: UserRepository

    /** Whether a user was signed in when the landing opened. */
    private val signedInAtStart: Boolean by lazy(::initialValue)

    private val signIn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        handleResult(this, it.resultCode == Activity.RESULT_OK)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing)
        // Recreated after the sign-in screen was opened: its result is still to come.
        if (savedInstanceState != null) return
        if (signedInAtStart)
            enterApp()
        else
            signIn.launch(Intent(this, AuthenticationActivity::class.java))
    }

    /** Opens the main screen and closes the landing. */
    private fun enterApp() {
        startActivity(Intent(this, MainActivity::class.java).putExtras(intent))
        finish()
    }

    companion object {
        @JvmStatic
        fun initialValue(): Boolean = isSignedIn

        /**
         * The sign-in screen closed: once the user is signed in, his account and formats are loaded
         * for him and he goes on into the app; otherwise the app closes. True when he went on.
         */
        @JvmStatic
        fun handleResult(activity: LandingActivity, signedIn: Boolean?): Boolean {
            if (signedIn != true || !isSignedIn) {
                activity.finish()
                return false
            }
            activity.applicationScope.launch {
                activity.userRepository.loadUser()
                activity.formatsRepository.loadFormats()
            }
            activity.enterApp()
            // A new account goes through the account setup, over the main screen that it ends on.
            if (userPrefs.getBoolean("prefsKeyNewlyCreated", false) && !isAccountSetupDisabled)
                whenSetupNeeded(activity) { activity.startActivity(Intent(activity, AccountSetupActivity::class.java).putExtra("argReason", "Sign up")) }
            return true
        }
    }
}
