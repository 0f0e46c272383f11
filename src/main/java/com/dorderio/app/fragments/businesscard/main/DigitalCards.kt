/*
 * Shows the user's digital business cards as a horizontal, snapping pager of card fronts followed
 * by one add-card page, with a row of indicator dots underneath. Card lists arrive from the
 * activity-scoped DigitalCardViewModel's cards flow and pass into setItems, and the snapped index
 * is kept in itemPosition. The scroll listener, the selectedPosition flow and saved instance state
 * all write itemPosition, and it decides which dot is selected. A cmdRefreshCards event raises the
 * view model's refreshNeeded flag and reloads, and once items load refreshCardsIfNeeded scrolls to
 * the last card and rebuilds the dots. Without a subscription, every card except the first is
 * bound with a lock overlay, and its edit and share buttons do nothing.
 */
package com.dorderio.app.fragments.businesscard.main

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.solrelix.dorderio.R
import com.dorderio.app.DialogScreen
import com.dorderio.app.DrawerItem
import com.dorderio.app.Screen
import com.dorderio.app.activity.businesscard.CardEditorActivity
import com.dorderio.app.activity.businesscard.CardOnboardingActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CardItemDTO
import com.dorderio.app.model.CardItemType
import com.dorderio.app.model.CardLink
import com.dorderio.app.model.CreateFlow
import com.dorderio.app.model.DigitalCard
import com.dorderio.app.model.Event
import com.dorderio.app.model.Size
import com.dorderio.app.paramsOf
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.QRGenerator
import com.dorderio.app.utilities.appendPath
import com.dorderio.app.utilities.createPlaceholder
import com.dorderio.app.utilities.hasSubscription
import com.dorderio.app.utilities.imageUrlFor
import com.dorderio.app.utilities.loadLogo
import com.dorderio.app.utilities.showUpgrade
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.usesFullFlow
import com.dorderio.app.utilities.usesCachedData
import com.dorderio.app.viewmodel.businesscard.DigitalCardViewModel
import com.dorderio.app.viewmodel.qrcode.QrViewField
import com.dorderio.core.base.IScreen
import com.dorderio.core.base.contrastRatio
import com.dorderio.core.base.dimensionPx
import com.dorderio.core.base.displayMetrics
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.findActivity
import com.dorderio.core.base.getCompatColor
import com.dorderio.core.base.getCompatDrawable
import com.dorderio.core.base.getFlag
import com.dorderio.core.base.getResourceId
import com.dorderio.core.base.isLargeTablet
import com.dorderio.core.base.parseColorOrNull
import com.dorderio.core.base.primaryColor
import com.dorderio.core.base.recycler.FlexibleCenterLinearLayoutManager
import com.dorderio.core.base.recycler.ImageLoader
import com.dorderio.core.base.recycler.loadImage
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.ScrollListener
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.setFlag
import com.dorderio.core.base.setupInsets
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.SnapHelperCompat
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.applyTextColor
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.inflateLayout
import com.dorderio.core.util.isAlive
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.logException
import com.dorderio.core.util.openUrl
import com.dorderio.core.util.placeholderDrawable
import com.dorderio.core.util.placeholderOf
import com.dorderio.core.util.placeholderResource
import com.dorderio.core.util.putArgument
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.tintBackground
import com.dorderio.core.util.viewBinding
import com.squareup.picasso.RequestCreator
import de.greenrobot.event.EventBus
import kotlinx.coroutines.flow.collectLatest
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.cancellation.CancellationException

class DigitalCards : RecyclerScreenFragment<DigitalCard>() {

    /**
     * Last list taken from the cards flow, kept only so an equal emission is skipped instead of
     * resetting the adapter.
     */
    private var cardList: List<DigitalCard>? = null

    /**
     * Returns 1 only when loading has finished and there are no items, otherwise 0;
     * supportsEmptyView uses it so the empty layout never shows during a load.
     */
    fun getModeCount() =
        if (!loading && hasNoItems())
            1
        else
            0

    val showPillServices = true

    val showEmptyView: Boolean
        get() = !loading

    /**
     * Works out to !loading && hasNoItems(), because getModeCount already requires !loading.
     */
    override fun supportsEmptyView() = showEmptyView && getModeCount() == 1

    override fun emptyLayoutId() = R.layout.item_digital_cards_empty

    /**
     * View type 1 is the add-card page, and every other type is a card front; createViewHolder
     * makes the same split.
     */
    override fun getItemLayout(viewType: Int): Int =
        if (viewType == 1) R.layout.item_digital_card_add_layout else R.layout.item_digital_card_front_layout

    /**
     * Every position past the cards is the add-card page, so the position is not consulted.
     */
    fun getExtraViewType(position: Int): Int = 1

    /** The add-card page follows the cards. */
    override fun footerCount() = 1

    /**
     * Positions from headerCount() + items.size onward belong to the footer, which is the add-card
     * page. For example, with no headers and three cards, positions 0 to 2 are type 0 and position
     * 3 is type 1.
     */
    override fun getItemViewType(position: Int) = if (position >= headerCount() + items.size) getExtraViewType(position) else 0

    /**
     * Must stay below -4, because createEmptyViewHolder returns EmptyViewHolder only for view
     * types under -4.
     */
    override fun emptyViewType(): Int = -5

    override val layoutId: Int
        get() = R.layout.fragment_digital_cards

    override val screen: IScreen
        get() = Screen.DIGITAL_CARDS

    /**
     * The listener is an inner class, so it reads and writes this fragment's itemPosition and
     * snapHelper directly.
     */
    override fun createScrollListener(): ScrollListener<*> = CardScrollListener(this)

    /**
     * Holds one inflated dot per card; setupIndicators rebuilds it and selectIndicator toggles the
     * dots.
     */
    private val indicatorContainer: ViewGroup by viewBinding(R.id.llIndicator)

    /**
     * Index of the card that is currently snapped to the centre. It is restored from saved state,
     * updated by scrolling and by the view model, and set to the last card after a refresh.
     */
    private var itemPosition: Int = 0

    /**
     * Scoped to the host activity, so the loaded cards and the refreshNeeded flag survive when
     * this fragment is recreated.
     */
    private val viewModel: DigitalCardViewModel by activityViewModels()

    private val animationView: LottieAnimationView by viewBinding(R.id.animationView)

    /**
     * Created lazily and attached in onCreateView. CardScrollListener asks it for the centred
     * view, so it must be attached before scrolling reports positions.
     */
    private val snapHelper by lazy { SnapHelperCompat() }

    /**
     * Stores nothing itself: reads and writes go straight to viewModel.refreshNeeded.
     */
    private var isRefreshNeeded: Boolean
        get() = viewModel.refreshNeeded
        set(value) {
            viewModel.refreshNeeded = value
        }

    /**
     * Card height in dp, derived from the card width. With expanded desktop navigation the height
     * is width × 1.7. Otherwise it is width × (screen height / screen width − 0.1), or − 0.3 on a
     * large tablet. For a 360×800 dp phone: width is 306, so the height is 306 × (2.22 − 0.1) ≈
     * 649.
     */
    private fun computeCardHeight(): Float =
        computeCardWidth() * if (hasExpandedDesktopNavigation)
            1.7f
        else getScreenHeightDp() / getScreenWidthDp() - (if (isLargeTablet(requireContext())) 0.3f else 0.1f)

    /**
     * Card width in dp. It is 85% of the screen side on phones and 60% on tablets, capped at 480.
     * It uses the screen height when desktop navigation is expanded and the width otherwise. For
     * example, a 1000 dp wide tablet gives 600, which is capped to 480.
     */
    private fun computeCardWidth(): Float {
        return if (hasExpandedDesktopNavigation) {
            if (isTablet) {
                (getScreenHeightDp() * 0.6f).coerceAtMost(480f)
            } else {
                getScreenHeightDp() * 0.85f
            }
        } else {
            if (isTablet) {
                (getScreenWidthDp() * 0.6f).coerceAtMost(480f)
            } else {
                getScreenWidthDp() * 0.85f
            }
        }
    }

    /**
     * Converts the pixel height to dp by dividing by density; for example, 2400 px at density 3
     * gives 800 dp.
     */
    private fun getScreenHeightDp(): Float {
        val metrics = displayMetrics
        return metrics.heightPixels / metrics.density
    }

    private fun getScreenWidthDp(): Float {
        val metrics = displayMetrics
        return metrics.widthPixels / metrics.density
    }

    private fun getIndicatorLayoutId() = R.layout.item_indicator

    /**
     * Starts two collectors. Each compares with the value it already holds, so repeated emissions
     * cause neither a new setItems nor a redundant indicator update.
     */
    private fun observeViewModel() {
        launchSafely {
            // collectLatest cancels an unfinished handler when a newer list arrives, so only the
            // most recent list reaches setItems.
            viewModel.cards.collectLatest { cards ->
                if (cards != cardList) {
                    cardList = cards
                    setItems(cards)
                }
            }
        }

        launchSafely {
            // Lets the view model move the selected dot. itemPosition is written first, so the
            // scroll listener does not treat the same position as a change.
            viewModel.selectedPosition.collectLatest { position ->
                if (position != itemPosition) {
                    itemPosition = position
                    selectIndicator(position)
                }
            }
        }
    }

    /**
     * Called from onItemsLoaded after the new items are in place, which is why items.lastIndex
     * points at the list just loaded.
     */
    private fun refreshCardsIfNeeded() {
        // After a refresh, jump to the newest card
        if (viewModel.refreshNeeded) {
            // When items is empty, lastIndex is -1. setupIndicators then hides the dots, because
            // fewer than two cards give no indicator row.
            itemPosition = items.lastIndex
            // The flag is cleared before scrolling so that a later load with no new refresh leaves
            // the current position alone.
            isRefreshNeeded = false
            scrollToPosition(items.lastIndex)
        }
        // The dots are rebuilt on every load, refreshed or not, because the card count may have
        // changed. The isAlive check avoids touching views after the delayed call outlives them.
        if (isAlive()) setupIndicators(itemPosition)
    }

    override fun setupLayoutManager() {
        val context = recyclerView.context
        // Tablets and expanded desktop navigation both use the wide variant of the centring layout
        // manager.
        val wideLayout = isTablet || hasExpandedDesktopNavigation
        recyclerView.layoutManager = (FlexibleCenterLinearLayoutManager(context, RecyclerView.HORIZONTAL, wideLayout, true))
    }

    /**
     * Uses the application context so the load does not hold on to the activity.
     */
    override fun refreshFromNetwork() {
        activity?.applicationContext?.let { viewModel.loadCards(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 204 is the request code onEditClicked uses to start the card editor. The cards reload
        // only when the editor returns OK and sets argRefresh to true.
        if (requestCode == 204 && resultCode == Activity.RESULT_OK) {
            if (data?.getBooleanExtra("argRefresh", false) == true) {
                activity?.applicationContext?.let { viewModel.loadCards(it) }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored in onCreateView, so the snapped card survives recreation; the key is the one in
        // the companion object.
        outState.putInt(ARG_ITEM_POSITION, itemPosition)
    }

    /**
     * Exactly one dot is selected, the one at position. A position outside the dots, such as -1 or
     * the add-card page, leaves none selected.
     */
    private fun selectIndicator(position: Int) {
        for (i in 0 until indicatorContainer.childCount) {
            indicatorContainer.getChildAt(i).isSelected = i == position
        }
    }

    /**
     * Clears and rebuilds the dots from scratch, one per card; the add-card page gets no dot.
     */
    private fun setupIndicators(currentPosition: Int) {
        indicatorContainer.removeAllViews()
        val size = items.size
        // A single card, or none, needs no pager dots, so the row is hidden and left empty.
        if (size < 2) {
            indicatorContainer.visibility = View.GONE
            return
        }

        for (i in 0 until size) {
            val indicator = layoutInflater.inflate(getIndicatorLayoutId(), indicatorContainer, false)
            // This initial selection is replaced by the selectIndicator call below; it only
            // matters if that call is removed.
            indicator.isSelected = i == 0
            indicatorContainer.addView(indicator)
        }
        indicatorContainer.visibility = View.VISIBLE
        selectIndicator(currentPosition)
    }

    /**
     * The refresh handling is posted 50 ms later instead of running inside this callback, so the
     * scroll and the dot rebuild happen after it returns.
     */
    override fun onItemsLoaded() {
        runDelayed(50L) {
            refreshCardsIfNeeded()
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        isRefreshNeeded = viewModel.refreshNeeded

        // With no saved state the pager starts at the first card.
        itemPosition = savedInstanceState?.getInt(ARG_ITEM_POSITION) ?: 0

        // Turning off padding clipping lets neighbouring cards draw into the recycler's padding,
        // so their edges show beside the centred card.
        recyclerView.clipToPadding = false

        snapHelper.attachToRecyclerView(recyclerView)

        // The collectors start after the snap helper is attached and itemPosition is restored, so
        // the first emissions compare against the restored index.
        observeViewModel()

        // Applies window insets to the content container rather than to the recycler.
        requireView().findViewById<View>(R.id.llContent).setupInsets()
    }

    /**
     * Supplies cached cards to the base fragment, with an empty list when nothing is cached.
     */
    override fun getCache(): List<DigitalCard> = Cache.digitalCards ?: emptyList()

    /**
     * Returns true when the cache is null, or when it holds at least one card and usesCachedData
     * accepts the key. A non-empty cache whose key is rejected gives false, and so does an empty,
     * non-null cache.
     */
    fun getCache(cacheKey: String): Boolean {
        val data = Cache.digitalCards
        return !(data.isNullOrEmpty() || !usesCachedData(cacheKey)) || Cache.digitalCards == null
    }

    @SuppressLint("ResourceType")
    override fun setItems(items: Collection<DigitalCard>?) {
        // The base class stores the items first, so the checks below see the new list.
        super.setItems(items)

        // The celebration shows when the list holds exactly one card, which is when the first card
        // exists. The preference flag is set before anything is shown, so it runs once per install
        // even if showing fails.
        if (items?.size == 1 && !userPrefs.getFlag("prefsKeyShownCardConfetti")) {
            userPrefs.setFlag("prefsKeyShownCardConfetti", true)
            val dialog = alertCompat {
                setCustomView(inflateLayout(R.layout.dialog_card_success_message))
            }.showSafely()
            // showSafely may return null, so the window tweaks are skipped when no dialog
            // appeared.
            dialog?.window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // The dialog is 60% of the screen width in pixels; for example, 1080 px gives 648.
                val desiredWidth = displayMetrics.widthPixels * 0.6
                setLayout(desiredWidth.toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
            }
            // The Lottie animation is looked up by name in the raw resources at run time.
            animationView.setAnimation(getResourceId("celebrate_animation", "raw"))
            animationView.visibility = View.VISIBLE
            // The animation view hides itself when the animation ends, so it does not cover the
            // pager afterwards.
            animationView.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    animationView.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) = Unit
                override fun onAnimationRepeat(animation: Animator) = Unit
                override fun onAnimationStart(animation: Animator) = Unit
            })
        }
    }

    /**
     * Receives EventBus events on the main thread; the command string picks the branch, and
     * unknown commands are ignored.
     */
    fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdRefreshCards" -> {
                // The flag is raised before the load, so refreshCardsIfNeeded scrolls to the last
                // card once the new list arrives.
                isRefreshNeeded = true
                activity?.applicationContext?.let { viewModel.loadCards(it) }
            }

            "cmdExecuteAction" -> {
                // Acts only on actions addressed to this fragment instance by its hashCode, so
                // actions meant for other screens pass through.
                if (event.id == hashCode()) {
                    // A non-CreateFlow payload becomes null and falls into the else branch.
                    when (event.data as? CreateFlow) {
                        CreateFlow.EXPLORE_TEMPLATES -> {
                            Analytics.track("Add Print Card Flow Triggered", paramsOf("from", "digital cards page"))

                            EventBus.getDefault().post(DrawerItem.CREATE)
                        }

                        CreateFlow.DIGITAL_CARD -> {
                            Analytics.track("Add Digital Card Flow Triggered", paramsOf("from", "digital cards page"))

                            // Returns from the whole handler if the fragment is not attached to a
                            // FragmentActivity.
                            val activity = activity as? FragmentActivity ?: return
                            val seeProIntent = createIntent(activity, CardOnboardingActivity::class.java)
                            startActivity(seeProIntent)
                        }

                        else -> Unit
                    }
                }
            }

            "cmdNotifyProUnlocked" -> {
                // hasSubscription is read at bind time, so binding the rows anew re-evaluates the
                // lock overlays (a reload would empty the list: the view model hands on no equal list).
                notifyDataSetChanged(false)
            }

        }
    }

    /**
     * Shared by the add-card page and the empty view.
     */
    private fun openCreateFlow() {
        // With usesFullFlow the user goes to card onboarding; otherwise the upgrade prompt is
        // shown instead.
        if (usesFullFlow) {
            val activity = activity as? FragmentActivity ?: return
            val intent = createIntent(activity, CardOnboardingActivity::class.java)
            startActivity(intent)
        } else {
            (activity as? FragmentActivity)?.showUpgrade(
                "Add new digital card",
                serviceFlowEvent = true
            )
        }
    }

    /**
     * Updates the selected card when the scroll state changes, using the snap helper's centred
     * view rather than the first visible child.
     */
    inner class CardScrollListener(recycler: DigitalCards) : ScrollListener<DigitalCard>(recycler) {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Returns when no view is snapped, for example with an empty list.
            val centerView = snapHelper.findSnapView(recyclerView.layoutManager) ?: return
            val position = recyclerView.getChildAdapterPosition(centerView)
            // NO_POSITION comes back for a view that is being removed; acting on it would select
            // no dot and corrupt itemPosition.
            if (position == RecyclerView.NO_POSITION) return
            // When the add-card page snaps, itemPosition becomes items.size and no dot stays
            // selected.
            if (position != itemPosition) {
                itemPosition = position
                selectIndicator(position)
            }
        }
    }

    /**
     * Matches emptyViewType's -5; other negative types go to the base class.
     */
    override fun createEmptyViewHolder(view: View, viewType: Int): RecyclerScreenFragment<DigitalCard>.BaseViewHolder =
        if (viewType < -4) EmptyViewHolder(view) else super.createEmptyViewHolder(view, viewType)

    override fun createViewHolder(view: View, viewType: Int): RecyclerScreenFragment<DigitalCard>.ItemViewHolder =
        if (viewType == 1) AddViewHolder(view) else CardViewHolder(view)

    /**
     * Binds one card front. Its views are looked up lazily with LazyThreadSafetyMode.NONE, which
     * adds no locking, so each is read only from the thread that binds the holder.
     */
    inner class CardViewHolder(v: View) : ItemViewHolder(v) {
        val logoCardView: CardView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.cvLogo)
        }
        private val logoImage: ImageView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.ivLogo)
        }
        private val coverImage: ImageView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.ivCover)
        }
        private val profileImage: ImageView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.ivProfile)
        }
        private val nameText: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.tvName)
        }
        private val jobTitleText: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.tvJobTitle)
        }
        private val companyText: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.tvCompanyName)
        }
        private val previewStubImage: ImageView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.ivPreviewStub)
        }
        private val socialContainer: LinearLayout by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.llSocial)
        }
        private val emailText: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.tvEmail)
        }
        private val phoneText: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.tvPhone)
        }
        private val websiteText: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.tvWebsite)
        }
        private val addressText: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.tvAddress)
        }
        private val departmentText: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.tvDepartment)
        }
        private val accreditationsText: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.tvAccreditations)
        }
        private val headlineText: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.tvHeadline)
        }
        // Public, because its background and text colour are set in bind from the card colour.
        val shareButton: TextView by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.bShare)
        }
        private val editButton: View by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.bEdit)
        }
        private val qrLoadingFrame: View by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.flQrLoading)
        }
        private val fluerBadge: View by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.ivFluerBadge)
        }
        private val cardView: View by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.cardView)
        }

        // Visible only on locked cards, where it catches taps and leads to the upgrade prompt.
        val overlayView: View by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.vOverlay)
        }

        private val lockedIcon: View by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.ivLocked)
        }

        // Sizes run once per holder, not per bind, so a change of screen size takes effect only
        // for newly created holders.
        init {
            // Both sizes are in dp and become pixels through dpToPx; AddViewHolder uses the same
            // calls, so the add page lines up with the cards.
            val cardWidth = computeCardWidth()
            val cardHeight = computeCardHeight()
            cardView.layoutParams = cardView.layoutParams.apply {
                width = cardWidth.dpToPx.toInt()
                height = cardHeight.dpToPx.toInt()
            }
            // Click listeners are set once here and resolve the card through currentPosition at
            // click time, so a reused holder acts on its current card.
            editButton.setOnClickListener {
                onEditClicked(it)
            }
            shareButton.setOnClickListener {
                onShareClicked(it)
            }
            overlayView.setOnClickListener {
                onCreateNewCard(it)
            }
        }

        private fun onEditClicked(view: View) {
            // Locked cards, and an unknown position, cannot be edited.
            if (isLockedPosition(currentPosition)) return
            val position = currentPosition ?: return
            // Reads from items, not the adapter, which is valid because this holder is only ever
            // bound at a card position, never at the footer.
            val card = items[position]
            val activity = activity ?: return
            val intent = createIntent(
                activity,
                CardEditorActivity::class.java,
                "argCardDetails" to card
            )
            // The editor's result is handled by onActivityResult under the same code 204.
            startActivityForResult(intent, 204)
        }

        // Sends the card to the share dialog under the same argument key the editor uses.
        private fun onShareClicked(view: View) {
            if (isLockedPosition(currentPosition)) return

            val position = currentPosition ?: return
            val card = items[position]
            // Needs the toolbar activity, because showDialog is called on it; without one, nothing
            // happens.
            val activity = toolbarActivity ?: return
            val shareCardDialog = DialogScreen.SHARE_CARD.create()
            shareCardDialog.putArgument("argCardDetails" to card)
            activity.showDialog(shareCardDialog)
        }

        // Runs from the lock overlay. With a subscription, or on the first card, a tap does
        // nothing.
        private fun onCreateNewCard(view: View) {
            if (!hasSubscription) {
                val position = currentPosition
                if (position == null || position != 0) {
                    activity.showUpgrade(
                        action = "Create new card",
                        serviceFlowEvent = true
                    )
                }
            }
        }

        // Binds one contact field. If the type can turn the value into a link, the link's text is
        // shown and a tap opens its URL. Otherwise the raw value is shown.
        fun TextView.bindContactText(value: String, type: CardItemType) {
            val link = type.toLink(value)

            if (link != null) {
                text = link.text
                setOnClickListener {
                    openLink(link, it)
                }
            } else {
                text = value
                // The listener is cleared because holders are reused; without this, a plain field
                // would keep the previous card's link.
                setOnClickListener(null)
            }
        }

        private fun openLink(link: CardLink, view: View) {
            // openUrl is given R.string.invalid_url to use when the URL cannot be opened.
            view.context?.findActivity()?.openUrl(link.url, R.string.invalid_url)
        }

        // Adds one social row to socialContainer. It returns null on success or the error it
        // caught, so one bad item does not stop the others.
        fun addSocialLink(cardItem: CardItemDTO): Throwable? {
            return try {
                val itemView = inflater.inflate(R.layout.item_card_social, socialContainer, false)
                val icon = itemView.findViewById<ImageView>(R.id.ivSocialIcon)
                val text = itemView.findViewById<TextView>(R.id.tvSocialText)

                val type = cardItem.type
                val resId = type?.iconRes

                if (resId != null && resId != 0) {
                    icon.setImageResource(resId)
                } else {
                    cardItem.type?.name
                }
                // A missing type is treated as LINK, and a missing value as an empty string.
                text.bindContactText(cardItem.value.orEmpty(), cardItem.type ?: CardItemType.LINK)
                socialContainer.addView(itemView)
                null
            } catch (e: Throwable) {
                // Cancellation is rethrown, so coroutine cancellation is not swallowed as an
                // ordinary error.
                if (e is CancellationException) throw e
                logException(Log.ERROR, e)
                e
            }
        }

        // Without a subscription only position 0 is unlocked, and a null position counts as
        // locked. For example, with three cards and no subscription, positions 1 and 2 get the
        // overlay.
        fun isLockedPosition(position: Int?): Boolean {
            return !hasSubscription && (position == null || position != 0)
        }

        // Every view is set on every bind, including hidden and empty states, because the holder
        // may still show another card's data.
        override fun bind(position: Int, item: DigitalCard) {
            bindImages(item)
            val isLocked = isLockedPosition(position)
            // An unparsable or missing card colour falls back to the fragment's primary colour.
            val cardBackgroundColor = parseColorOrNull(item.color) ?: this@DigitalCards.primaryColor()
            tintBackground(
                shareButton,
                cardBackgroundColor
            )
            // Black text when white would not reach a contrast ratio of 4.5
            applyTextColor(
                shareButton,
                if (contrastRatio(cardBackgroundColor, Color.WHITE) < 4.5f) {
                    Color.BLACK
                } else {
                    Color.WHITE
                }
            )
            // Locked cards lose the logo's elevation, so it sits flat under the overlay.
            logoCardView.cardElevation = if (!isLocked) 3.0f else 0.0f
            overlayView.visibility = if (isLocked) View.VISIBLE else View.GONE
            lockedIcon.visibility = if (isLocked) View.VISIBLE else View.GONE

            nameText.text = item.name
            // Each optional text field is shown only when its value is non-empty; a null value
            // gives an empty TextView that is then hidden.
            departmentText.visibility = if (!item.fieldValue(CardItemType.DEPARTMENT).isNullOrEmpty()) View.VISIBLE else View.GONE
            departmentText.text = item.fieldValue(CardItemType.DEPARTMENT)
            jobTitleText.visibility = if (!item.fieldValue(CardItemType.JOB_TITLE).isNullOrEmpty()) View.VISIBLE else View.GONE
            jobTitleText.text = item.fieldValue(CardItemType.JOB_TITLE)
            companyText.visibility = if (!item.fieldValue(CardItemType.COMPANY).isNullOrEmpty()) View.VISIBLE else View.GONE
            companyText.text = item.fieldValue(CardItemType.COMPANY)
            accreditationsText.visibility = if (!item.accreditations.isNullOrEmpty()) View.VISIBLE else View.GONE
            accreditationsText.text = item.accreditations?.joinToString(", ")
            headlineText.visibility = if (!item.fieldValue(CardItemType.HEADLINE).isNullOrEmpty()) View.VISIBLE else View.GONE
            headlineText.text = item.fieldValue(CardItemType.HEADLINE)

            // The QR preview area starts in its loading state; the callback hides that state only
            // for the position that is still bound.
            qrLoadingFrame.visibility = View.VISIBLE

            // The QR code is generated in the fragment's lifecycle scope and delivered through the
            // callback. The bitmap encodes the card id and the branding option.
            QRGenerator.generate(
                this@DigitalCards.lifecycleScope,
                item.id,
                item.fluerBranding
            ) { qrBitmap ->
                // The holder may have been rebound while the QR code was generated
                if (position == currentPosition) {
                    previewStubImage.setImageBitmap(qrBitmap)
                    qrLoadingFrame.visibility = View.GONE
                } else {
                    // A bitmap for a position that is no longer bound is never shown, so recycle
                    // releases its pixel memory at once.
                    qrBitmap.recycle()
                }
            }
            // The branding badge shows only without a subscription, and a tap on it offers the
            // upgrade.
            fluerBadge.visibility = if (!hasSubscription) View.VISIBLE else View.GONE
            fluerBadge.setOnClickListener {
                activity?.showUpgrade(
                    action = "Remove Fluer Branding",
                    serviceFlowEvent = true
                )
            }
            // Keeps only items whose type is social, in their original order; items with no type
            // are dropped.
            val socialApps = item.cardItems?.mapNotNull {
                val type = it.type
                if (type?.isSocial == true) {
                    it
                } else {
                    null
                }
            }?.toList()

            if (socialApps?.isEmpty() == true) {
                socialContainer.visibility = View.GONE
            } else {
                socialContainer.visibility = View.VISIBLE
                // Old rows are removed first, because the container may still hold the previous
                // card's links.
                socialContainer.removeAllViews()
                socialApps?.forEach { socialItem ->
                    addSocialLink(socialItem)
                }
            }
            // Each contact field is bound with an empty string when missing and then hidden, so no
            // click listener stays active on a hidden view.
            emailText.bindContactText(
                item.fieldValue(CardItemType.EMAIL).orEmpty(),
                CardItemType.EMAIL
            )
            emailText.visibility = if (!item.fieldValue(CardItemType.EMAIL).isNullOrEmpty()) View.VISIBLE else View.GONE
            phoneText.bindContactText(
                item.fieldValue(CardItemType.PHONE).orEmpty(),
                CardItemType.PHONE
            )
            phoneText.visibility = if (!item.fieldValue(CardItemType.PHONE).isNullOrEmpty()) View.VISIBLE else View.GONE
            websiteText.bindContactText(
                item.fieldValue(CardItemType.COMPANY_WEBSITE).orEmpty(),
                CardItemType.COMPANY_WEBSITE,
            )
            websiteText.visibility = if (!item.fieldValue(CardItemType.COMPANY_WEBSITE).isNullOrEmpty()) View.VISIBLE else View.GONE
            addressText.bindContactText(
                item.fieldValue(CardItemType.ADDRESS).orEmpty(),
                CardItemType.ADDRESS,
            )
            addressText.visibility = if (!item.fieldValue(CardItemType.ADDRESS).isNullOrEmpty()) View.VISIBLE else View.GONE
        }

        // Starts the cover, profile and logo loads for one card. Each uses the fragment's image
        // loader, so requests are tied to the view they target.
        fun bindImages(item: DigitalCard) {
            // The cover comes from coverUrl; the local name refers to this value throughout the
            // cover code below.
            val companyLogoUrl = item.coverUrl
            val coverUrlWithPlaceholder = imageUrlFor(companyLogoUrl, QrViewField.AddCardImage)
            // The cover loads in stages. The thumbnail under /thumb/ comes first, and when it
            // finishes setCoverImage requests the next image.
            val coverThumbUrl = companyLogoUrl?.appendPath("/thumb/")

            loadImage(
                url = coverThumbUrl,
                view = coverImage,
                forTarget = { requestCreator ->
                    setCoverPlaceholder(companyLogoUrl, requestCreator)
                },
                onBitmap = { hasError ->
                    setCoverImage(companyLogoUrl, coverUrlWithPlaceholder, this@CardViewHolder, hasError)
                }
            )

            val photoUrl = item.photoUrl
            val photoUrlWithPlaceholder = imageUrlFor(photoUrl, QrViewField.AddPhoto)
            // The profile request URL is photoUrl with photoUrlWithPlaceholder appended as a path;
            // with no photo URL it is null.
            val profileThumbUrl = photoUrl?.appendPath(photoUrlWithPlaceholder)

            loadImage(
                url = profileThumbUrl,
                view = profileImage,
                forTarget = { requestCreator ->
                    setProfilePlaceholder(companyLogoUrl, requestCreator)
                },
                onBitmap = { hasError ->
                    setProfileImage(photoUrl, this@CardViewHolder, hasError)
                }
            )

            // A missing or empty logo hides the logo card instead of leaving an empty frame.
            val logo = item.logoUrl
            if (logo != null && logo.isNotEmpty()) {
                logoImage.loadLogo(logo, this)
                logoCardView.visibility = View.VISIBLE
            } else {
                // Cancels any logo request still pending for this recycled view, so an earlier
                // card's logo cannot arrive after the view is hidden.
                this@DigitalCards.cancelImageRequest(logoImage)
                logoCardView.visibility = View.GONE
            }
        }

        // With no cover URL, a fixed drawable is the placeholder. Otherwise a plain placeholder in
        // the card background colour is generated, at the cover's size.
        private fun Recycler<*>.setCoverPlaceholder(
            companyLogoUrl: String?,
            requestCreator: RequestCreator,
        ) {
            when {
                companyLogoUrl.isNullOrEmpty() -> requestCreator.placeholderResource(R.drawable.card_cover_placeholder)

                else -> {
                    val coverHeightPx = dimensionPx(R.dimen.card_cover_height)
                    // The width is 11/5 of the cover height, using integer division; for example,
                    // a 150 px height gives 330 px.
                    val coverWidthPx = (coverHeightPx * 11) / 5
                    val requestSize = Size(coverWidthPx, coverHeightPx)
                    val placeholderImage = createPlaceholder(
                        viewContext,
                        requestSize,
                        viewContext.getCompatColor(R.color.card_background)
                    )
                    requestCreator.placeholderOf(placeholderImage)
                }
            }
        }

        // The second cover stage. It loads url with placeHolder appended as a path and does
        // nothing when url is null; the hasError argument is not read here.
        private fun ImageLoader.setCoverImage(
            url: String?,
            placeHolder: String,
            holder: CardViewHolder,
            hasError: Boolean,
        ) {
            if (url == null) return
            // The request is given the view's current drawable as its placeholder, so the
            // thumbnail from the first stage stays in place while this request loads.
            loadImage(
                url = url.appendPath(placeHolder),
                view = holder.coverImage,
                forTarget = { requestCreator ->
                    requestCreator.setCoverBitmap(holder)
                },
                onBitmap = { failed ->
                    setCoverFallback(url, holder, failed)
                }
            )
        }

        // Passes the image currently in the cover view to the request as its placeholder.
        private fun RequestCreator.setCoverBitmap(
            holder: CardViewHolder
        ) {
            placeholderDrawable(holder.coverImage.drawable, false)
        }

        // The third cover stage. It runs only when the second stage reports no error, and then
        // loads the bare url with the current image as placeholder.
        private fun ImageLoader.setCoverFallback(
            url: String,
            holder: CardViewHolder,
            hasError: Boolean
        ) {
            if (!hasError) {
                loadImage(
                    url = url,
                    view = holder.coverImage,
                    forTarget = { requestCreator ->
                        requestCreator.setFallbackBitmap(holder)
                    }
                )
            }
        }

        private fun RequestCreator.setFallbackBitmap(
            holder: CardViewHolder
        ) {
            placeholderDrawable(holder.coverImage.drawable, false)
        }

        // Loads the full photo only when the earlier request reported no error and a photo URL
        // exists. It keeps the current profile image as placeholder.
        private fun ImageLoader.setProfileImage(
            url: String?,
            holder: CardViewHolder,
            hasError: Boolean
        ) {
            if (url != null && !hasError) {
                loadImage(
                    url = url,
                    view = holder.profileImage,
                    forTarget = { requestCreator ->
                        requestCreator.setProfileBitmap(holder)
                    }
                )
            }
        }

        private fun RequestCreator.setProfileBitmap(
            holder: CardViewHolder
        ) {
            placeholderDrawable(holder.profileImage.drawable, false)
        }

        // Chooses between the shimmer avatar given as a resource and the same shimmer as a
        // drawable; the branch depends on companyLogoUrl.
        private fun Recycler<*>.setProfilePlaceholder(
            companyLogoUrl: String?,
            requestCreator: RequestCreator
        ) {
            when {
                companyLogoUrl.isNullOrEmpty() -> requestCreator.placeholderResource(R.drawable.shimmer_avatar)

                else -> {
                    val shimmerDrawable = viewContext.getCompatDrawable(R.drawable.shimmer_avatar)
                    requestCreator.placeholderDrawable(shimmerDrawable, true)
                }
            }
        }
    }

    /**
     * The add-card page. It shows no card data, so bind is a no-op.
     */
    inner class AddViewHolder(v: View) : ItemViewHolder(v) {
        private val cardView: View by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById(R.id.cardView)
        }

        /**
         * A tap anywhere on the page starts the create flow.
         */
        init {
            v.setOnClickListener {
                openCreateFlow()
            }
            val cardWidth = computeCardWidth()
            val cardHeight = computeCardHeight()

            cardView.layoutParams = cardView.layoutParams.apply {
                width = cardWidth.dpToPx.toInt()
                height = cardHeight.dpToPx.toInt()
            }
        }

        override fun bind(position: Int, item: DigitalCard) = Unit
    }

    /**
     * Holder for the empty layout shown when loading has finished with no cards.
     */
    inner class EmptyViewHolder(v: View) : BaseViewHolder(v) {
        /**
         * Nullable, so a layout without bCreate still works; then only the root view responds.
         */
        val createButton: View? by lazy(LazyThreadSafetyMode.NONE) {
            itemView.findViewById<View?>(R.id.bCreate)
        }

        /**
         * Both the whole empty view and its button open the same create flow.
         */
        init {
            v.setOnClickListener {
                openCreateFlow()
            }
            createButton?.setOnClickListener {
                openCreateFlow()
            }
        }
    }

    companion object {
        @Deprecated("")
        const val LAYOUT_VERSION = 1

        /**
         * Bundle key under which onSaveInstanceState stores itemPosition and onCreateView reads it
         * back.
         */
        @Deprecated("")
        const val ARG_ITEM_POSITION = "argItemPosition"
    }
}
