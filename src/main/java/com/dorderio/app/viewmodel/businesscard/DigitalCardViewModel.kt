package com.dorderio.app.viewmodel.businesscard

import android.app.Activity
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorderio.app.ApiUrls
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CardItemType
import com.dorderio.app.model.DigitalCard
import com.dorderio.app.fragments.fetchApiList
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.needsCardActivation
import com.dorderio.app.utilities.storedAccount
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.core.base.gson
import com.dorderio.core.util.ioDispatcher
import com.solrelix.dorderio.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** The digital card screens' state: the card just made ([card]). */
data class DigitalCardState(val card: DigitalCard? = null)

/** Makes the user's digital cards in the back-end's card list ("brand/companies/<company>/cards"). */
@HiltViewModel
class DigitalCardViewModel @Inject constructor() : ViewModel() {
    private val mutableState = MutableStateFlow(DigitalCardState())
    private val mutableEvents = MutableSharedFlow<CardCreationState>(extraBufferCapacity = 1)

    val state: StateFlow<DigitalCardState> get() = mutableState

    /** What came of each card creation, heard once. */
    val events: SharedFlow<CardCreationState> get() = mutableEvents

    private val mutableCards = MutableStateFlow<List<DigitalCard>>(Cache.digitalCards.orEmpty())
    private val mutableSelectedPosition = MutableStateFlow(0)

    /** The user's cards, as last loaded. */
    val cards: StateFlow<List<DigitalCard>> get() = mutableCards

    /** The card that the cards' pager shows. */
    val selectedPosition: StateFlow<Int> get() = mutableSelectedPosition

    /** Set when a card was added or changed, so that the pager goes to the newest card once the cards are loaded anew. */
    var refreshNeeded: Boolean = false

    private val cardsPath: String get() = "brand/companies/$companyId/cards"

    /** Loads the user's cards into [cards] and the cards' cache; the cards stay as they were when none come. */
    fun loadCards(context: Context) = viewModelScope.launch {
        val list = withContext(ioDispatcher) { fetchApiList(context, cardsPath) } ?: return@launch
        val loaded = list.mapNotNull { runCatching { gson.fromJson(it.toString(), DigitalCard::class.java) }.getOrNull() }
        Cache.digitalCards = loaded
        mutableCards.value = loaded
    }

    /**
     * Makes the signed-in user's card from his account (his name, e-mail and company) in [color]
     * (a hex colour); the card goes into [state] and the cards' cache, or [events] hears why not.
     */
    fun create(activity: Activity, color: String, loginViewModel: CardLoginViewModel) = viewModelScope.launch {
        val account = storedAccount ?: JSONObject()
        val email = account.optString("email")
        val items = JSONArray()
        fun item(type: CardItemType, value: String?) {
            if (!value.isNullOrEmpty()) items.put(JSONObject().put("type", type.name).put("value", value))
        }
        item(CardItemType.EMAIL, email)
        item(CardItemType.COMPANY, account.optJSONObject("company")?.optString("name"))
        val body = JSONObject()
            .put("name", account.optString("name").ifEmpty { email.substringBefore('@') })
            .put("color", color)
            .put("card_items", items)
        val (answer, status) = withContext(ioDispatcher) {
            FirestarterK.execute(JSONObject::class, null, ApiUrls.baseUrl, cardsPath, MethodType.POST, body.toRequestBody(),
                doNotAppendCredentials = false, parseErrorResponse = true, doubleTimeouts = false)
        }
        val made = answer?.optJSONObject("data")?.takeIf { status / 100 == 2 }
            ?.let { runCatching { gson.fromJson(it.toString(), DigitalCard::class.java) }.getOrNull() }
        if (made == null) {
            val message = answer?.optString("error")?.takeIf { it.isNotEmpty() } ?: activity.getString(R.string.something_went_wrong)
            mutableEvents.emit(CardCreationState.Failed(message, IllegalStateException("$cardsPath answered $status: $message")))
            return@launch
        }
        Cache.digitalCards = Cache.digitalCards.orEmpty() + made
        mutableCards.value = Cache.digitalCards.orEmpty()
        loginViewModel.setCardCreated(true)
        mutableState.value = mutableState.value.copy(card = made)
        if (needsCardActivation()) mutableEvents.emit(CardCreationState.Completed)
    }
}
