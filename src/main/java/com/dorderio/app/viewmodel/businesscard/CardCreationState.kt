package com.dorderio.app.viewmodel.businesscard

/** What came of making a digital card, as the card creation screen hears it once. */
sealed class CardCreationState {
    /** The card was not made: [errorMessage] for the user, [err] for support. */
    data class Failed(val errorMessage: String, val err: Throwable) : CardCreationState()

    /** The card was made and waits to be activated by an upgrade. */
    object Completed : CardCreationState()
}
