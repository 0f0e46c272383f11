package com.dorderio.app.viewmodel.businesscard

import androidx.lifecycle.ViewModel
import com.dorderio.app.utilities.isSignedIn
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The sign-in step of the digital card flow: a user who isn't signed in is asked to sign in
 * ([loginShown]) before his card is made or kept; [cardCreated] tells whether his card is made.
 */
@HiltViewModel
class CardLoginViewModel @Inject constructor() : ViewModel() {
    private val mutableLoginShown = MutableStateFlow(false)
    private val mutableCardCreated = MutableStateFlow(false)

    val loginShown: StateFlow<Boolean> get() = mutableLoginShown
    val cardCreated: StateFlow<Boolean> get() = mutableCardCreated

    /** True while the flow waits for the user to sign in: nobody is signed in. */
    val isLoggedIn: Boolean get() = !isSignedIn

    /** Asks the host to show ([show]) or hide the sign-in step. */
    fun showLogin(show: Boolean) {
        mutableLoginShown.value = show
    }

    fun setCardCreated(created: Boolean) {
        mutableCardCreated.value = created
    }
}
