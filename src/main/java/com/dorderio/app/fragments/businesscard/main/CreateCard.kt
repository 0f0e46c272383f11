/*
 * Creates a digital business card once this screen becomes visible, showing a shimmer placeholder
 * until the view model delivers the card, then fills in a preview with cover, photo, logo, contact
 * fields and a generated QR code. setUpViews sizes the card and shimmer views from the screen size
 * and starts two collectors: one on the view model's state that renders each newly arrived card,
 * and one on its events that handles failure and completion. The isCreating and digitalCard fields
 * are shared by those collectors, createCard and the back handler, and keep a second creation
 * request from starting while one is running.
 */
package com.dorderio.app.fragments.businesscard.main

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Screen
import com.dorderio.app.model.CardItemType
import com.dorderio.app.model.DigitalCard
import com.dorderio.app.model.Event
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.QRGenerator
import com.dorderio.app.utilities.appendPath
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.goPro
import com.dorderio.app.utilities.hasCustomBrandColor
import com.dorderio.app.utilities.imageSizePath
import com.dorderio.app.utilities.isPaidFluer
import com.dorderio.app.utilities.loadUrl
import com.dorderio.app.utilities.needsCardActivation
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.app.utilities.isPhone
import com.dorderio.app.viewmodel.businesscard.CardCreationState
import com.dorderio.app.viewmodel.businesscard.CardLoginViewModel
import com.dorderio.app.viewmodel.businesscard.DigitalCardViewModel
import com.dorderio.app.viewmodel.qrcode.QrViewField
import com.dorderio.core.base.colorAttr
import com.dorderio.core.base.dimenPx
import com.dorderio.core.base.displayMetrics
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.drawableOf
import com.dorderio.core.base.hexColor
import com.dorderio.core.base.prefs
import com.dorderio.core.base.put
import com.dorderio.core.base.stringOf
import com.dorderio.core.base.themeColor
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.launchInLifecycle
import com.dorderio.core.util.loadInto
import com.dorderio.core.util.picassoRequest
import com.dorderio.core.util.setTextResource
import com.dorderio.core.util.toast
import com.dorderio.core.util.toastMessage
import com.dorderio.core.util.viewById
import com.dorderio.core.util.withOptionalPlaceholder
import com.dorderio.core.util.withPlaceholder
import com.dorderio.core.util.withPlaceholderRes
import com.solrelix.dorderio.R
import kotlinx.coroutines.flow.collectLatest

class CreateCard : ScreenFragment() {
    override val screen = Screen.CREATE_CARD
    val shimmerView by viewById<View>(R.id.vShimmer)
    val cardView by viewById<View>(R.id.vCard)
    private val continueButton by viewById<TextView>(R.id.bContinue)
    val logoImage by viewById<ImageView>(R.id.ivLogo)
    val logoCardView by viewById<View>(R.id.cvLogo)
    private val coverImage by viewById<ImageView>(R.id.ivCover)
    val profileImage by viewById<ImageView>(R.id.ivProfile)
    private val nameText by viewById<TextView>(R.id.tvName)
    val jobTitleText by viewById<TextView>(R.id.tvJobTitle)
    val companyNameText by viewById<TextView>(R.id.tvCompanyName)
    val previewStubImage by viewById<ImageView>(R.id.ivPreviewStub)
    val emailText by viewById<TextView>(R.id.tvEmail)
    val phoneText by viewById<TextView>(R.id.tvPhone)
    val websiteText by viewById<TextView>(R.id.tvWebsite)
    private val qrLoadingView by viewById<View>(R.id.flQrLoading)
    val fluerBadgeImage by viewById<View>(R.id.ivFluerBadge)
    private val loginViewModel by activityViewModels<CardLoginViewModel>()
    val digitalCardViewModel by activityViewModels<DigitalCardViewModel>()

    /**
     * Both collectors run inside launchInLifecycle; the state collector does the rendering, the
     * events collector only resets the button and the isCreating flag.
     */
    private fun observeViewModel() {
        launchInLifecycle {
            digitalCardViewModel.state.collectLatest {
                // A state without a card leaves the shimmer showing and the card hidden.
                val card = it.card ?: return@collectLatest
                // Comparing with the last rendered card means an emission equal to it does
                // nothing, so analytics, the success toast and the image loads happen once per
                // distinct card.
                if (digitalCard != card) {
                    Analytics.track("Digital Card Created")
                    digitalCard = it.card
                    loginViewModel.setCardCreated(true)
                    isCreating = false
                    toast(this@CreateCard, R.string.card_was_successfully_created)
                    shimmerView.visibility = View.GONE
                    // The label depends on needsCardActivation; the Completed event below can
                    // relabel the button again.
                    continueButton.setTextResource(if (needsCardActivation()) R.string.activate_my_digital_card else R.string.action_continue)
                    continueButton.visibility = View.VISIBLE
                    cardView.visibility = View.VISIBLE
                    qrLoadingView.visibility = View.VISIBLE
                    // The badge is shown only when isPaidFluer is false.
                    fluerBadgeImage.visibility = if (!isPaidFluer) View.VISIBLE else View.GONE
                    val coverImageUri = card.coverImageUrl()
                    val coverImageSignature = coverImageUri.imageSizePath(QrViewField.AddCardImage)
                    // The first request loads the "/thumb/" variant; when it finishes,
                    // loadCoverImage requests the sized variant and keeps the thumbnail as its
                    // placeholder.
                    val coverImagePicasso = picassoRequest(coverImageUri?.appendPath("/thumb/"))
                    if (coverImageUri?.isNotEmpty() == true) {
                        val cardHeightPx = dimenPx(R.dimen.card_cover_height)
                        // Width follows an 11:5 ratio to the cover height with integer division,
                        // e.g. a 150 px height gives 150 * 11 / 5 = 330 px.
                        val cardWidthPx = cardHeightPx * 11 / 5
                        coverImagePicasso.withOptionalPlaceholder(
                            activity.placeholderDrawable(
                                Size(cardWidthPx, cardHeightPx),
                                colorAttr(R.color.card_background)
                        ))
                    } else
                        coverImagePicasso.withPlaceholderRes(R.drawable.card_cover_placeholder)
                    // The callback receives the fragment and uses it instead of this, chaining the
                    // second, sized cover load.
                    coverImagePicasso.loadInto(coverImage, this@CreateCard) { fragment, _ ->
                        fragment.loadCoverImage(coverImageUri, coverImageSignature)
                    }
                    val profileImageUri = card.photoUrl()
                    val profileImageSignature = profileImageUri.imageSizePath(QrViewField.AddPhoto)
                    // The profile request asks for the sized path first; loadProfileImage falls
                    // back to the plain URL when that load fails.
                    val profileImagePicasso = picassoRequest(profileImageUri?.appendPath(profileImageSignature))
                    // A non-empty URL gets the shimmer drawable as placeholder; a null or empty
                    // URL gets the resource placeholder instead.
                    if (profileImageUri?.isEmpty() == false) {
                        dimenPx(R.dimen.card_photo_height)
                        profileImagePicasso.withPlaceholder(drawableOf(R.drawable.shimmer_avatar), true)
                    } else {
                        profileImagePicasso.withPlaceholderRes(R.drawable.shimmer_avatar)
                    }
                    profileImagePicasso.loadInto(profileImage, this@CreateCard) { fragment, isLoaded ->
                        fragment.loadProfileImage(profileImageUri, isLoaded)
                    }
                    // The logo frame is hidden when the URL is null or empty, so no empty box is
                    // shown.
                    with(card.logoUrl()) {
                        if (isNullOrEmpty())
                            logoCardView.visibility = View.GONE
                        else {
                            logoImage.loadUrl(this, this@CreateCard)
                            logoCardView.visibility = View.VISIBLE
                        }
                    }
                    nameText.text = card.fullName()
                    // Each optional text field below is hidden when its item value is null or
                    // empty and shown otherwise.
                    jobTitleText.visibility = if (card.itemValue(CardItemType.JOB_TITLE).isNullOrEmpty()) View.GONE else View.VISIBLE
                    jobTitleText.text = card.itemValue(CardItemType.JOB_TITLE)
                    companyNameText.visibility = if (card.itemValue(CardItemType.COMPANY).isNullOrEmpty()) View.GONE else View.VISIBLE
                    companyNameText.text = card.itemValue(CardItemType.COMPANY)
                    // The QR bitmap is built in lifecycleScope from the card id and share link;
                    // showPreview then hides the QR loading view.
                    QRGenerator.generate(lifecycleScope, card.id, card.shareLink()) { showPreview(it) }
                    emailText.text = card.itemValue(CardItemType.EMAIL)
                    emailText.visibility = if (card.itemValue(CardItemType.EMAIL).isNullOrEmpty()) View.GONE else View.VISIBLE
                    phoneText.text = card.itemValue(CardItemType.PHONE)
                    phoneText.visibility = if (card.itemValue(CardItemType.PHONE).isNullOrEmpty()) View.GONE else View.VISIBLE
                    websiteText.text = card.itemValue(CardItemType.COMPANY_WEBSITE)
                    websiteText.visibility = if (card.itemValue(CardItemType.COMPANY_WEBSITE).isNullOrEmpty()) View.GONE else View.VISIBLE
                }
            }
        }
        launchInLifecycle {
            digitalCardViewModel.events.collectLatest {
                when (it) {
                    is CardCreationState.Failed -> {
                        // Errors whose text contains the support address open the contact-support
                        // flow with the error; all others are only toasted.
                        if (it.errorMessage.contains(stringOf(R.string.support_at_app_com))) {
                            activity?.contactSupport(it.err)
                        } else {
                            toastMessage(this@CreateCard, it.errorMessage)
                        }
                        isCreating = false
                        // The Retry label leads through onContinueClick to createCard, which can
                        // start again because isCreating was cleared.
                        continueButton.setTextResource(R.string.retry)
                        continueButton.visibility = View.VISIBLE
                    }
                    CardCreationState.Completed -> {
                        isCreating = false
                        continueButton.setTextResource(R.string.activate_my_digital_card)
                        continueButton.visibility = View.VISIBLE
                        // Completion forces the upgrade screen with this fragment as its host.
                        activity.goPro("Add digital card", forced = true, fragment = this@CreateCard)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * When isLoggedIn is true the login screen is shown and no card is created.
     */
    private fun onContinueClick(view: View) {
        if (loginViewModel.isLoggedIn) {
            loginViewModel.showLogin(true)
            return
        }
        createCard()
    }

    /**
     * Called from QRGenerator's callback with the finished code bitmap.
     */
    private fun showPreview(codeBitmap: Bitmap) {
        previewStubImage.setImageBitmap(codeBitmap)
        qrLoadingView.visibility = View.GONE
    }

    /**
     * The current cover drawable, the thumbnail by now, is the placeholder, so the picture does
     * not blank out while the sized version loads.
     */
    private fun loadCoverImage(coverImageUri: String?, coverImageSignature: String) {
        coverImageUri?.let { uri ->
            picassoRequest(uri.appendPath(coverImageSignature))
                .withPlaceholder(coverImage.drawable, false)
                .loadInto(coverImage, this) { fragment, isLoaded ->
                    // Fall back to the original image when the sized one can't be loaded
                    if (!isLoaded) {
                        picassoRequest(uri)
                            .withPlaceholder(fragment.coverImage.drawable, false)
                            .into(fragment.coverImage)
                    }
                }
        }
    }

    /**
     * Only retries with the plain URL when the sized load reported failure; a null URL does
     * nothing.
     */
    private fun loadProfileImage(profileImageUri: String?, isLoaded: Boolean) {
        if (profileImageUri != null && !isLoaded) {
            picassoRequest(profileImageUri)
                .withPlaceholder(profileImage.drawable, false)
                .into(profileImage)
        }
    }

    /**
     * Each time the screen becomes visible it tries to create the card; the guards in createCard
     * keep repeat calls from sending a second request.
     */
    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)
        if (isVisibleToUser) {
            createCard()
        }
    }

    /**
     * The last card rendered by the state collector, used to tell a new card from a repeated
     * emission.
     */
    private var digitalCard: DigitalCard? = null
    /**
     * True from the create request until a card arrives or a Failed or Completed event comes;
     * while true, createCard does nothing and back presses are consumed.
     */
    private var isCreating = false

    fun createCard() {
        // Creation needs all three: isLoggedIn false, no request in flight and no card already
        // held in the view model state.
        if (!loginViewModel.isLoggedIn && !isCreating && digitalCardViewModel.state.value.card == null) {
            // Returning before isCreating is set lets a later call try again once an activity is
            // attached.
            val activity = activity ?: return
            isCreating = true
            continueButton.visibility = View.GONE
            toast(this, R.string.creating_card_ellipsis)
            digitalCardViewModel.create(
                activity,
                hexColor(if (hasCustomBrandColor()) colorAttr(R.color.kw_red) else themeColor),
                loginViewModel
            )
        }
    }

    /**
     * Width in dp: a tablet gets 60% of the screen height (if isPhone) or width (otherwise),
     * capped at 480, e.g. 1000 dp gives 600, capped to 480; any other device gets 85% of the
     * width, e.g. 400 dp gives 340.
     */
    val cardWidth: Float
        get() = if (isPhone) {
            if (isTablet) {
                (screenHeight * 0.6f).coerceAtMost(480f)
            } else {
                screenWidth * 0.85f
            }
        } else {
            if (isTablet) {
                (screenWidth * 0.6f).coerceAtMost(480f)
            } else {
                screenWidth * 0.85f
            }
        }

    /**
     * Height keeps a 1.6 ratio to width, e.g. 340 dp wide gives 544 dp tall.
     */
    val cardHeight: Float get() = cardWidth * 1.6f

    /**
     * Pixels divided by density give dp, e.g. 1080 px at density 2.625 is about 411 dp.
     */
    val screenHeight get() = displayMetrics().heightPixels / displayMetrics().density

    val screenWidth get() = displayMetrics().widthPixels / displayMetrics().density

    /**
     * The collectors start before the views are sized and hidden; the dp sizes from cardWidth and
     * cardHeight are turned back into pixels for the layout params.
     */
    override fun setUpViews(savedInstanceState: Bundle?) {
        observeViewModel()
        cardView.layoutParams.width = dpToPx(cardWidth).toInt()
        cardView.layoutParams.height = dpToPx(cardHeight).toInt()
        shimmerView.layoutParams.width = dpToPx(cardWidth).toInt()
        shimmerView.layoutParams.height = dpToPx(cardHeight).toInt()
        // The action button row is always hidden on this screen.
        requireView().findViewById<View>(R.id.llActionButtons).visibility = View.GONE
        shimmerView.visibility = View.VISIBLE
        continueButton.visibility = View.GONE
        cardView.visibility = View.GONE
        continueButton.setOnClickListener(::onContinueClick)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For this request code, any result other than RESULT_OK stores first_run as false;
        // RESULT_OK changes nothing.
        if (requestCode == 1122) {
            when (resultCode) {
                Activity.RESULT_OK -> {}
                else -> {
                    prefs().put("first_run", false)
                }
            }
        }
    }

    @Suppress("unused")
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdNotifyProUnlocked" -> {
                createCard()
            }
        }
    }

    override fun layoutId(): Int = R.layout.fragment_card_creation

    override fun onBackPressed(): Boolean {
        // Back is consumed while a card is being created, and when isLoggedIn is true it shows the
        // login screen instead; otherwise the base class decides.
        return if (isCreating) {
            true
        } else if (loginViewModel.isLoggedIn) {
            loginViewModel.showLogin(true)
            true
        } else super.onBackPressed()
    }
}
