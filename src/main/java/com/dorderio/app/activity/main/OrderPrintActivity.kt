/*
 * Presents print options for selected pages of a project, fetches a matching print order from the
 * server, lets the user adjust it, and returns the priced order to the design editor. onCreate
 * restores the project, order, options and page indices before super.onCreate; initUi wires the
 * pickers and then either reuses a restored order or calls requestOrder. Every server response
 * goes through parseOrder into printOrder, and PrintOrder?.updateUi then fixes invalid selections
 * and syncs all views from that shared state. When the project can't be printed,
 * onPrintNotSupported either duplicates the project without the unsupported pages
 * (autoFixForPrint) or opens a support request. The companion fields carry the last order id and
 * its prices from one instance of the screen to the next.
 */
package com.dorderio.app.activity.main

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.MenuItemCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.solrelix.dorderio.R
import com.dorderio.app.ApiUrls
import com.dorderio.app.Dorderio
import com.dorderio.core.util.logWarning
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.PrintOptions
import com.dorderio.app.model.PrintOrder
import com.dorderio.app.model.PrintOrderItem
import com.dorderio.app.model.PrintProduct
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.model.SizeRepository
import com.dorderio.app.model.cacheResponse
import com.dorderio.app.model.updateCache
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.Format
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.Repository
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.alertError
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.contactSupport
import com.dorderio.app.utilities.currencyFormat
import com.dorderio.app.utilities.fetchProject
import com.dorderio.app.utilities.handleError
import com.dorderio.app.utilities.isLimitedPremium
import com.dorderio.app.utilities.isPremium
import com.dorderio.app.utilities.newJsonParams
import com.dorderio.app.utilities.openPaywall
import com.dorderio.app.utilities.placeholderDrawable
import com.dorderio.app.utilities.printCountry
import com.dorderio.app.utilities.projectExtra
import com.dorderio.app.utilities.remainingTrialDays
import com.dorderio.app.utilities.toPixels
import com.dorderio.app.utilities.toProject
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.toastError
import com.dorderio.app.utilities.userLocale
import com.dorderio.app.utilities.withUserCountry
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.formatString
import com.dorderio.core.base.gson
import com.dorderio.core.base.iconPlaceholderColor
import com.dorderio.core.base.parseColorOrNull
import com.dorderio.core.base.plainGson
import com.dorderio.core.base.pluralString
import com.dorderio.core.base.popupBackgroundColor
import com.dorderio.core.base.recycler.ActivityNestedRecycler
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.resourceId
import com.dorderio.core.base.stringOf
import com.dorderio.core.base.themeBackgroundColor
import com.dorderio.core.util.FieldErrors
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.clearFieldError
import com.dorderio.core.util.fromHtml
import com.dorderio.core.util.inflate
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.limitLines
import com.dorderio.core.util.logDebug
import com.dorderio.core.util.logException
import com.dorderio.core.util.logWith
import com.dorderio.core.util.lowercaseName
import com.dorderio.core.util.lowercased
import com.dorderio.core.util.mainDispatcher
import com.dorderio.core.util.putAsJson
import com.dorderio.core.util.setPlaceholder
import com.dorderio.core.util.setTextResource
import com.dorderio.core.util.showFieldError
import com.dorderio.core.util.showMessage
import com.dorderio.core.util.toJson
import com.dorderio.core.util.uiDispatcher
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import popup.IconPopupMenu
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs
import kotlin.math.roundToInt
import java.util.Locale

/**
 * Screen for configuring a print order; printOrder, printOptions, project and pages are the shared
 * state that every handler reads and updateUi renders.
 */
@AndroidEntryPoint(ToolbarActivity::class)
class OrderPrintActivity : Hilt_OrderPrintActivity() {
    /**
     * Process-wide values shared by all instances of this screen, so they outlive recreation of
     * the activity.
     */
    companion object {
        /**
         * Copy of the order's prices taken just before the Continue handler clears them; initUi
         * puts it back into a restored order whose id equals lastOrderId.
         */
        var savedOrderItems: List<PrintOrderItem>? = null
        /**
         * Id of the order last confirmed with Continue; initUi compares it with a restored order's
         * id to decide whether savedOrderItems belong to that order.
         */
        var lastOrderId: String? = null
    }

    /**
     * Used by autoFixForPrint to create the duplicate design and to delete its pages.
     */
    val repository: Repository = Dorderio.repository

    /**
     * Set in onCreate from the intent; replaced by the loaded design in requestOrder or by the
     * trimmed duplicate in autoFixForPrint.
     */
    lateinit var project: Project

    lateinit var productRecycler: PrintOptionSelection
    /**
     * Zero-based indices into project.pages for the pages to print. Example: a three-page project
     * with no order and no intent extra gives [0, 1, 2].
     */
    lateinit var pages: IntArray
    /**
     * Full option catalog, including the product types shown in productRecycler; replaced by
     * order.options on each new order.
     */
    var printOptions: PrintOptions? = null

    /**
     * Size list last rendered into rgSize; updateUi compares against it to rebuild the size
     * buttons only when the list changes.
     */
    var sizeOptions: List<String>? = null
    /**
     * Current order; stays null until the server returns one or it is restored from saved state or
     * extras.
     */
    var printOrder: PrintOrder? = null

    @Inject
    lateinit var sizeRepository: SizeRepository

    /**
     * Set once a result has been given with setResult, so finish does not overwrite it with
     * RESULT_CANCELED.
     */
    var resultHandled = false

    lateinit var subProductRecycler: PrintOptionSelection
    lateinit var coatingTypeRecycler: PrintOptionSelection

    /**
     * Grid of image tiles for one option type. Empty-string items are placeholder tiles that draw
     * a blank icon and ignore clicks; a real item either starts a new order (product type) or
     * changes a field of the current order.
     */
    inner class PrintOptionSelection(val type: PrintOptions.Type, val tvLabel: TextView, recyclerView: RecyclerView) :
        ActivityNestedRecycler<String>(this@OrderPrintActivity, recyclerView) {
        /**
         * Items arrive only through setItems from updateUi, so no fetch is run at setup.
         */
        override var fetchOnInit = false

        // Labels that contain a space get two lines
        override var spanCount = 1

        init {
            setup()
        }

        override fun getItemLayoutId(viewType: Int) = R.layout.item_print_option

        override fun createViewHolder(v: View, viewType: Int) = ViewHolder(v)

        /**
         * spanCount is set before super.setItems so that view holders created for these items
         * limit their name to that many lines.
         */
        override fun setItems(items: Collection<String>?) {
            val useTwoLines = items?.any {
                // Placeholders are skipped, and a null label counts as no space. Example: a list
                // holding a label with a space inside gives two lines; a list of single-word
                // labels gives one.
                it.isNotEmpty() && type.label(it, printOrder?.country)?.contains(' ') == true
            } == true

            spanCount = if (useTwoLines) 2 else 1

            super.setItems(items)

            // The heading stays hidden for a null or empty list; a list of placeholders counts as
            // non-empty, so the heading shows.
            lifecycleScope.launchSafely {
                tvLabel.visibility = if (items.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }

        /**
         * The list has no header, so a request for a header view holder is treated as an error.
         */
        override fun createHeaderViewHolder(v: View, viewType: Int): Nothing = throw IllegalStateException()

        /**
         * Nothing to reload; content is always pushed in through setItems.
         */
        override fun refresh() {}

        /**
         * Placeholder tiles are ignored. A product type starts a fresh order request, while
         * sub-product and coating changes only edit the current order and re-render it.
         */
        override fun onItemClick(v: View, position: Int) {
            with (items[position]) {
                if (isNotEmpty()) {
                    type.logOptionSelected(this)

                    when (type) {
                        PrintOptions.Type.PRODUCT_TYPE -> requestOrder(this)
                        PrintOptions.Type.SUB_PRODUCT_TYPE -> {
                            printOrder?.subProductType = this
                            // updateUi re-checks the color, because the valid colors are keyed by
                            // sub-product type.
                            printOrder?.updateUi()
                        }
                        PrintOptions.Type.COATING_TYPE -> {
                            printOrder?.coatingType = this
                            // updateUi re-checks the paper weight, because the valid weights are
                            // keyed by coating type.
                            printOrder?.updateUi()
                        }
                        else -> throw IllegalStateException("Impossible")
                    }
                }
            }
        }

        /**
         * Binds one option tile: image, label, and selected state against the current order.
         */
        inner class ViewHolder(v: View) : RecyclerViewHolder<String>(this@PrintOptionSelection, v) {
            private val ivImage: ImageView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.ivImage) }
            private val tvName: TextView by lazy(LazyThreadSafetyMode.NONE) { itemView.findViewById(R.id.tvName) }

            init {
                // Uses spanCount as it stands when this holder is created, after setItems has
                // picked one or two lines.
                tvName.limitLines(spanCount)
            }

            /**
             * Picks the image URL and the order's current value for this tile's type, then marks
             * the tile selected when the two match.
             */
            override fun bind(position: Int, item: String) {
                val imageUrl: String

                if (item.isNotEmpty()) {
                    val selectedItem: String?

                    when (type) {
                        PrintOptions.Type.PRODUCT_TYPE -> {
                            imageUrl = PrintProduct.productImage(item)
                            selectedItem = printOrder?.productType
                        }
                        PrintOptions.Type.SUB_PRODUCT_TYPE -> {
                            // Without a product type on the order, bind returns here and leaves
                            // whatever the holder showed before.
                            imageUrl = PrintProduct.subProductImage(item, printOrder?.productType ?: return)
                            selectedItem = printOrder?.subProductType
                        }
                        PrintOptions.Type.COATING_TYPE -> {
                            imageUrl = PrintProduct.coatingImage(item)
                            selectedItem = printOrder?.coatingType
                        }
                        else -> throw IllegalStateException("Impossible")
                    }

                    // Gives the tile matching the order's current value its selected state.
                    itemView.isSelected = item == selectedItem
                } else {
                    // Placeholder tiles load no image.
                    imageUrl = ""
                }

                if (item.isNotEmpty()) {
                    tvName.text = type.label(item, printOrder?.country)
                    // The image is scaled to fit inside the view and shows a 100×100 placeholder
                    // while loading.
                    loadImage(imageUrl, ivImage, modification = {
                        it.fit().centerInside()
                        it.setPlaceholder(placeholderDrawable(activity, Size(100, 100), iconPlaceholderColor()))
                    })
                } else {
                    // Placeholder tiles only get the blank drawable; their name text is left as it
                    // was.
                    ivImage.setImageDrawable(
                        placeholderDrawable(
                            this@PrintOptionSelection.activity,
                            Size(100, 100),
                            iconPlaceholderColor()
                        )
                    )
                }
            }
        }
    }

    /**
     * Views are looked up on first access with no lazy locking; all reads happen from UI code.
     */
    val etColor: EditText by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.etColor) }
    val etPaperSize: EditText by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.etPaperSize) }
    val etSideType: EditText by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.etSideType) }
    val etQuantity: EditText by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.etQuantity) }
    val tvProduct: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.tvProduct) }
    val tvSubProduct: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.tvSubProduct) }
    val tvCoatingType: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.tvCoatingType) }
    val tvColor: View by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.tvColor) }
    private val tvSave: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.tvSave) }
    private val tvPrice: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.tvPrice) }
    val tvQuantity: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.tvQuantity) }
    val tvSideType: View by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.tvSideType) }
    val llSize: View by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.llSize) }
    val rgSize: MaterialButtonToggleGroup by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.rgSize) }
    val rvProduct: RecyclerView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.rvProduct) }
    val rvSubProduct: RecyclerView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.rvSubProduct) }
    val rvCoatingType: RecyclerView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.rvCoatingType) }
    val tilColor: TextInputLayout by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.tilColor) }
    val tilPaperSize: View by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.tilPaperSize) }
    val tilSideType: View by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.tilSideType) }
    private val bClose: View by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.bClose) }
    private val bContinue: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById(R.id.bContinue) }

    /**
     * Passed to contactSupport to add details about the request for a new print size. Example:
     * pages [0, 2] with page 1 "A4" 210x297mm and page 3 100x100px give print_pages "1 - (A4)
     * 210x297mm, 3 - 100x100px".
     */
    private val requestNewPrintSize: (JSONObject) -> Unit = { joData ->
        joData
            .put("reason", "request_new_print_size")
            .put("project_id", project.encodedId)
            .put("page_ids", JSONArray().apply {
                // page_ids lists every page of the project, not only the selected ones.
                project.pages.forEach {
                    put(it.id)
                }
            })
        joData
            .put("project_format", project.formatString)
            .put("print_pages", project.pages.mapIndexedNotNull { index, page ->
                val pageNumber = index + 1

                // pages holds zero-based indices, while the printed numbers are one-based.
                if (pages.contains(index)) {
                    "$pageNumber - " + (if (page.formatKey.isNotEmpty()) "(${page.formatKey}) " else "") + "${page.width}x${page.height}${page.unit}"
                } else {
                    null
                }
            }.joinToString())
    }

    override fun getLayoutResId() = R.layout.activity_order_print

    /**
     * True while updateUi rebuilds or checks size buttons by code, so the checked listener does
     * not log those changes or write them into the order.
     */
    var updatingSizes = false

    /**
     * True only when the project is locked, PDF export isn't required, the user isn't limited
     * premium, the app config's export.lock_proof is true and PDF needs an upgrade; it decides
     * both the paywall on Continue and the button label.
     */
    fun isProofLocked(): Boolean {
        if (!project.isUnlocked && !isPdfExportRequired() && !isLimitedPremium()) {
            val export = Dorderio.appConfig?.optJSONObject("export")
            if (export != null && export.optBoolean("lock_proof")
                && Format.PDF.requiresUpgrade(project.isPdf, Format.PDF.defaultOption, true)
            ) return true
        }
        return false
    }

    /**
     * && binds tighter than ||: premium users always qualify, and limited premium users qualify
     * only when PDF needs an upgrade.
     */
    fun isPdfExportRequired() = isPremium() ||
            isLimitedPremium() && Format.PDF.requiresUpgrade(project.isPdf, Format.PDF.defaultOption, true)

    /**
     * Unless a result was already set, reports cancellation and passes the argPrintEditorPreload
     * flag from the launching intent back to the caller.
     */
    override fun finish() {
        if (!resultHandled)
            setResult(RESULT_CANCELED, Intent().putExtra("argPrintEditorPreload", intent.getBooleanExtra("argPrintEditorPreload", false)))

        super.finish()
    }

    /**
     * Busy while the progress indicator is shown; Continue does nothing during that time.
     */
    override fun isIdle() = progressVisibility != View.VISIBLE

    /**
     * Builds the three option grids and the pickers, installs Continue validation, then shows a
     * restored order or requests a new one.
     */
    override fun initUi(savedInstanceState: Bundle?) {
        productRecycler = PrintOptionSelection(PrintOptions.Type.PRODUCT_TYPE, tvProduct, rvProduct)
        subProductRecycler = PrintOptionSelection(PrintOptions.Type.SUB_PRODUCT_TYPE, tvSubProduct, rvSubProduct)
        coatingTypeRecycler = PrintOptionSelection(PrintOptions.Type.COATING_TYPE, tvCoatingType, rvCoatingType)

        // Opens the picker on ACTION_UP and returns true so the touch is consumed; performClick
        // keeps click handling in step with the consumed touch.
        etColor.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                PrintOptions.Type.COLOR.showOptionPicker(view)
                view.performClick()
                true
            } else false
        }
        etPaperSize.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                PrintOptions.Type.PAPER_SIZE.showOptionPicker(view)
                view.performClick()
                true
            } else false
        }
        // Ignores unchecks, checks made by updateUi and checks before an order exists; the size
        // value is the button's tag (the raw option), not its label.
        rgSize.addOnButtonCheckedListener { group, checkedId, isChecked ->
            if (isChecked && !updatingSizes && printOrder != null) {
                val size = group.findViewById<View>(checkedId).tag.toString()
                PrintOptions.Type.SIZE.logOptionSelected(size)
                printOrder?.size = size
            }
        }
        etSideType.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                PrintOptions.Type.SIDE_TYPE.showOptionPicker(view)
                view.performClick()
                true
            } else false
        }
        etQuantity.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                PrintOptions.Type.QUANTITY.showOptionPicker(view)
                view.performClick()
                true
            } else false
        }
        bClose.setOnClickListener { finish() }
        // Runs every check before deciding, so all missing fields show their errors together
        // instead of stopping at the first.
        bContinue.setOnClickListener {
            FieldErrors.clear(etColor, etPaperSize, etSideType, etQuantity)

            var hasErrors = false

            // A locked proof opens the paywall and blocks Continue.
            if (isProofLocked()) {
                openPaywall("Order print")
                hasErrors = true
            }

            // Color, size, paper size and side type are required only when their input is visible;
            // a hidden input means there is nothing to choose.
            if (printOrder?.color.isNullOrEmpty() && tilColor.visibility == View.VISIBLE) {
                etColor.showFieldError(R.string.please_specify)
                hasErrors = true
            }

            if (printOrder?.size.isNullOrEmpty() && rgSize.visibility == View.VISIBLE) {
                rgSize.showMessage(R.string.select_size)
                hasErrors = true
            }

            if (printOrder?.paperSize.isNullOrEmpty() && tilPaperSize.visibility == View.VISIBLE) {
                etPaperSize.showFieldError(R.string.please_specify)
                hasErrors = true
            }

            if (printOrder?.sideType.isNullOrEmpty() && tilSideType.visibility == View.VISIBLE) {
                etSideType.showFieldError(R.string.please_specify)
                hasErrors = true
            }

            // Quantity is always required. With quantities [50, 100, 500] the message asks for a
            // value between 50 and 500; with no quantities it asks to specify one.
            if (printOrder?.quantity == null || printOrder?.quantity == 0) {
                etQuantity.showFieldError(
                    printOrder?.let { order ->
                        order.quantities.takeIf { it.isNotEmpty() }?.let {
                            formatString(R.string.please_choose_between_d1_and_d2, it.min(), it.max())
                        } ?: stringOf(R.string.please_specify)
                    } ?: stringOf(R.string.please_specify)
                )
                hasErrors = true
            }

            // Saves the order to the server first, and returns RESULT_OK only after that succeeds.
            if (!hasErrors && isIdle()) {
                printOrder?.update { joParams, joResult ->
                    printOrder?.let { order ->
                        lastOrderId = order.id
                        savedOrderItems = order.prices?.toList()
                        // The order is serialized into the result after this, with its prices list
                        // empty.
                        order.prices?.clear()
                        resultHandled = true
                        // The editor opens at the first selected page, one-based: pages [2, 4]
                        // give page 3.
                        setResult(
                            RESULT_OK,
                            intentFor<DesignEditorActivity>(
                                "argProject" to project.serialize(),
                                "argEditorCurrentPage" to pages.first() + 1,
                                "argPrintOrder" to order.toJson(),
                                "argOptions" to printOptions?.toJson(),
                                "argPrintPages" to pages
                            )
                        )
                        finish()
                    }
                }
            }
        }

        // Label: continue to trial while trial days remain, otherwise upgrade now.
        if (isProofLocked())
            bContinue.setTextResource(if (remainingTrialDays() > 0) R.string.continue_to_trial else R.string.upgrade_now)

        val options = printOptions

        if (options != null) {
            val productType = printOrder?.productType

            // Three cases. A restored order with quantities is only rendered. An order without
            // quantities whose id is lastOrderId gets its saved prices back and is re-sent, and a
            // failed re-send falls back to a new request. Any other order gives null and falls
            // through.
            val handled = if (!printOrder?.quantities.isNullOrEmpty()) {
                printOrder?.let { it.updateUi(options) }
            } else if (printOrder?.id == lastOrderId) {
                savedOrderItems?.let { items ->
                    printOrder?.prices?.clear()
                    printOrder?.prices?.addAll(items)
                }

                printOrder?.let { it.update(onFailure = { requestOrder(productType) }) }
            } else {
                null
            }

            // Both branches yield Unit when printOrder exists, so this returns; a null printOrder
            // makes the let give null, and a new order is requested below.
            if (handled != null) return
        }

        // Renders the no-order state, with placeholders based on the project's product type, while
        // the request runs.
        null.updateUi()
        requestOrder()
    }

    /**
     * project, printOrder, printOptions and pages are filled in before super.onCreate, since
     * initUi reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing project extra yields an empty Project.
        project = intent.projectExtra() ?: Project()

        // Saved state takes precedence over the launch extra; JSON that can't be parsed yields
        // null and falls back to the next source.
        printOrder = savedInstanceState?.getString("argPrintOrder")
            ?.fromJsonOrNull(object : TypeToken<PrintOrder>() {}, "Extra ")
            ?: intent.extras?.getString("argPrintOrder")
                ?.fromJsonOrNull(object : TypeToken<PrintOrder>() {}, "Extra ")

        printOptions = savedInstanceState?.getString("argOptions")
            ?.fromJsonOrNull(object : TypeToken<PrintOptions>() {}, "Extra ")
            ?: intent.extras?.getString("argOptions")
                ?.fromJsonOrNull(object : TypeToken<PrintOptions>() {}, "Extra ")

        var inconsistentPages = false

        // Maps the order's page ids to indices in the project. Example: project ids [a, b, c] and
        // order ids [c, x] give [2], log x as missing and flag the pages as inconsistent.
        pages = printOrder?.design?.pageIds?.mapNotNull { pageId ->
            val index = project.pages.indexOfFirst { it.id == pageId }

            if (index > -1) {
                index
            } else {
                logException(
                    Exception(
                        "Print page inconsistency: Ordering ${printOrder!!.design!!.pageIds!!.joinToString()}, but missing $pageId from project"
                    )
                )
                inconsistentPages = true
                null
            }
        }?.toTypedArray()?.toIntArray()
            ?: intent.getIntArrayExtra("argPrintPages")
            ?: project.pages.indices.toList().toIntArray()

        super.onCreate(savedInstanceState)

        title = ""

        // Inconsistent pages show an error, and the screen closes when it is dismissed.
        if (inconsistentPages)
            alertError(message = stringOf(R.string.terrible_failure), onDismiss = { finish() })

        // Tracked only on a fresh open, not on recreation after saved state.
        if (savedInstanceState == null)
            Analytics.track("Order print opened")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Passes the result of request 9002 straight through to this screen's caller and closes.
        if (requestCode == 9002) {
            resultHandled = true
            setResult(resultCode, data)
            finish()
        }
    }

    /**
     * When the pro-unlock command arrives, Continue switches from the upgrade labels to checkout.
     */
    fun onEventMainThread(event: CommandEvent) {
        if (event.name == "cmdNotifyProUnlocked")
            bContinue.setTextResource(R.string.review_and_checkout)
    }

    /**
     * Stored as JSON under the same keys onCreate reads, so the order and options survive
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        printOrder?.let { outState.putAsJson("argPrintOrder", it) }
        printOptions?.let { outState.putAsJson("argOptions", it) }
    }

    /**
     * Runs off the main thread. It finds which selected pages no print size can handle, then on
     * the UI thread chooses between trimming those pages automatically and contacting support.
     */
    fun onPrintNotSupported() {
        lifecycleScope.launch(backgroundDispatcher) {
            Analytics.trackEvent(
                "Print not supported",
                mutableMapOf(
                    "print_pages" to pages.size.toString(),
                    "project_pages" to project.pages.size.toString()
                ).apply {
                    project.formatString?.let { put("project_format", it) }
                }
            )

            // A project the server marked printable is reported as a bug; otherwise the request is
            // treated as a feature request.
            val support = if (project.isPrintable == true) Support.LIVE_BUG else Support.FEATURE_REQUEST
            val format = project.format
            // Pixel conversion uses 72 dpi for PDF projects and 96 dpi otherwise, for pages and
            // print sizes alike.
            val dpi = if (project.isPdf) 72f else 96f
            val printSizes = sizeRepository.sizes.toMap()

            // Selected pages that match neither the project format nor any known print size
            val unsupportedSelectedPages = pages.filter { index ->
                val page = project.pages[index]
                logDebug("print page $index size ${page.sizeLabel}")

                if (format != null) {
                    // When both keys exist but differ, the exact size check is skipped and only
                    // the print-size match below applies.
                    if (page.formatKey.isNotEmpty() && project.formatKey != null) {
                        if (page.formatKey == project.formatKey) return@filter false
                    } else if (page.width.toFloat() == format.width && page.height.toFloat() == format.height
                        && page.unit == format.unit
                    ) {
                        return@filter false
                    }

                    !printSizes.any { (unit, sizes) ->
                        val hasMatch = sizes.any { size ->
                            val pageWidth = toPixels(page.width.toFloat(), page.unit, dpi)
                            val pageHeight = toPixels(page.height.toFloat(), page.unit, dpi)
                            val sizeWidth = toPixels(size.width, unit, dpi)
                            val sizeHeight = toPixels(size.height, unit, dpi)
                            // Widths of 816.0 and 816.4 px match; 816.0 and 817.2 px don't.
                            val matches = abs(pageWidth - sizeWidth) < 1f && abs(pageHeight - sizeHeight) < 1f

                            if (matches)
                                logDebug("print page $index (${page.sizeLabel}) and size $size $unit match within tolerance <1.0 px")

                            matches
                        }

                        logDebug("print page $index has matching print size: $hasMatch")
                        hasMatch
                    }
                } else {
                    // Without a project format, only pixel-unit pages count as unsupported.
                    page.unit == "px"
                }
            }

            // Selected pixel-unit pages; they are collected only when the project format has a
            // unit.
            val unsupportedPixelPages = if (format?.unit != null) {
                project.pages.filterIndexed { index, page -> page.unit == "px" && pages.contains(index) }
            } else {
                emptyList()
            }

            withContext(uiDispatcher) {
                progressVisibility = View.GONE

                // Auto-fix only applies when some, but not all, selected pages are unsupported and
                // no selected page uses pixels. Example: 1 of 3 unsupported, no px pages →
                // auto-fix; 3 of 3 → support.
                if (unsupportedSelectedPages.isNotEmpty() && unsupportedSelectedPages.size < pages.size
                    && unsupportedPixelPages.isEmpty()
                ) {
                    autoFixForPrint(unsupportedSelectedPages)
                } else if (support == Support.LIVE_BUG) {
                    showSupportDialog()
                } else {
                    contactSupport(support, modifyData = requestNewPrintSize)
                }
            }
        }
    }

    /**
     * isPrintable has three states. null asks the server and recurses, false goes to
     * onPrintNotSupported, true requests an order. A project that still needs loading is fetched
     * first, and then the method recurses.
     */
    fun requestOrder(productType: String? = null) {
        if (project.isLoadRequired) {
            progressVisibility = View.VISIBLE

            fetchProject(project.encodedId) { design ->
                if (design != null) {
                    project = design
                    // Updates the intent too, so a recreated activity starts from the loaded
                    // design.
                    intent.putExtra("argProject", design.serialize())

                    // Progress is hidden only when not printable; otherwise the recursive call
                    // starts another request and keeps it shown.
                    if (design.isPrintable == false)
                        progressVisibility = View.GONE

                    requestOrder(productType)
                } else {
                    toastError()
                    finish()
                }
            }
        } else when (project.isPrintable) {
            true -> {
                progressVisibility = View.VISIBLE

                withUserCountry { country ->
                    val selectedPages = project.pages.asSequence().filterIndexed { index, _ -> pages.contains(index) }

                    val joParams = newJsonParams()
                        .put(
                            "project",
                            if (selectedPages.count() == project.pages.size) {
                                JSONObject().put("encoded_id", project.encodedId)
                            } else {
                                JSONObject().put("pages", JSONArray().apply {
                                    selectedPages.forEach { put(it.id) }
                                })
                            }
                        )
                        .put("country", (printCountry() ?: country ?: userLocale().country).lowercased())

                    FirestarterK(lifecycleScope, "business/print-order?product-options=true", joParams.toRequestBody()) { response ->
                        val joResult = response.result
                        val order = joResult?.parseOrder()

                        // A parsed order replaces both the order and the options. A result that
                        // doesn't parse means print isn't supported. No result at all shows an
                        // error and closes the screen.
                        if (order != null) {
                            printOrder = order
                            printOptions = order.options
                            order.updateUi()
                            progressVisibility = View.GONE
                        } else if (joResult != null) {
                            onPrintNotSupported()
                        } else {
                            toastError()
                            finish()
                        }
                    }
                }
            }
            false -> onPrintNotSupported()
            else -> {
                progressVisibility = View.VISIBLE

                // Fetches the design to learn is_printable, stores it on the project and in the
                // cache, then re-runs requestOrder with the now-known state.
                FirestarterK(lifecycleScope, String.format("brand/designs/%s", project.encodedId)) { response ->
                    val joResult = response.result

                    if (joResult != null) {
                        val isPrintable = joResult.getBoolean("is_printable")
                        project.isPrintable = isPrintable
                        updateCache(project)

                        if (!isPrintable)
                            progressVisibility = View.GONE

                        requestOrder(productType)
                    } else {
                        toastError()
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Support request carrying the print diagnostics added by addPrintErrorInfo.
     */
    fun showSupportDialog() {
        contactSupport(rollbar = true) { it.addPrintErrorInfo() }
    }

    /**
     * Sends this order's fields as a PUT to its id. A parsed response replaces printOrder, keeps
     * the local fields copied from this receiver, and fills in a missing design id. andDo runs
     * only when the response parses and has a country; otherwise onFailure runs, or an error is
     * shown.
     */
    fun PrintOrder.update(
        onFailure: ((JSONObject?) -> Unit)? = null,
        andDo: (JSONObject, JSONObject) -> Unit = { _, _ -> printOrder?.updateUi() }
    ) {
        progressVisibility = View.VISIBLE

        val joParams = toRequestJson()

        FirestarterK(
            lifecycleScope,
            "business/print-order/${id}?product-options=true",
            joParams.toRequestBody(),
            methodType = MethodType.PUT
        ) { response ->
            val joResult = response.result
            val parsedOrder = joResult?.parseOrder()

            if (parsedOrder != null) {
                printOrder = parsedOrder
                // copyLocalFields carries values over from the order sent (this@update) into the
                // parsed one.
                printOrder?.let { copyLocalFields(this@update, it) }

                if (printOrder?.design?.encodedId.isNullOrEmpty())
                    printOrder?.design?.encodedId = project.encodedId
            }

            // Runs even when parsing failed: the current order's design keeps the print file of
            // the order that was sent.
            printOrder?.design?.let { it.printFile = this@update.design?.printFile }

            // A parsed order without a country counts as a failure.
            if (joResult != null && parsedOrder?.country != null) {
                andDo(joParams, joResult)
                progressVisibility = View.GONE
            } else if (onFailure != null) {
                onFailure(joResult)
            } else {
                if (joResult != null)
                    handleError(throwable = Exception("Unable to parse print order: $joResult"))
                else
                    toastError()

                progressVisibility = View.GONE
            }
        }
    }

    /**
     * Adds diagnostics for a support request: the project format without display fields, the
     * selected pages, and every page size.
     */
    private fun JSONObject.addPrintErrorInfo() {
        put("reason", "print_error")

        val projectFormat = project.format?.let {
            JSONObject(it.toJson()).apply {
                remove("is_custom")
                remove("num_layouts")
                remove("status")
                remove("formats")
                remove("hidden")
                remove("show_on_menu")
            }
        }

        put("project_format", projectFormat)

        // "all" when every page is selected; otherwise one-based numbers, so pages [0, 2] give "1,
        // 3".
        val selectedPages = if (pages.size == project.pages.size)
            "all"
        else
            pages.asSequence().map { it + 1 }.joinToString()

        put("selected_pages", selectedPages)
        put("all_page_sizes", project.pages.joinToString { page ->
            (if (page.formatKey.isNotEmpty()) "${page.formatKey}: " else "") + "${page.width}x${page.height}${page.unit}"
        })
    }

    /**
     * Corrects the order's selections against its options, then renders every control from it.
     * With a null receiver, it draws placeholders chosen by the project's product type.
     */
    fun PrintOrder?.updateUi(allOptions: PrintOptions? = printOptions) {
        val order = this

        if (order != null) {
            // Each field keeps its value only if the current option list contains it; otherwise it
            // takes the first option, or null when the list is missing.
            if (order.subProductType == null || order.options?.subProductTypes?.contains(order.subProductType) != true)
                order.subProductType = order.options?.subProductTypes?.firstOrNull()

            if (order.coatingType == null || order.options?.coatingTypes?.contains(order.coatingType) != true)
                order.coatingType = order.options?.coatingTypes?.firstOrNull()

            // Colors are keyed by sub-product type, so the sub-product is settled first; paper
            // weights depend on the coating in the same way.
            if (order.color == null || order.subProductType?.let { order.options?.colors?.get(it) }?.contains(order.color) != true)
                order.color = order.subProductType?.let { order.options?.colors?.get(it) }?.firstOrNull()

            if (order.size == null || order.options?.sizes?.contains(order.size) != true)
                order.size = order.options?.sizes?.firstOrNull()

            if (order.paperSize == null || order.options?.paperSizes?.contains(order.paperSize) != true)
                order.paperSize = order.options?.paperSizes?.firstOrNull()

            if (order.sideType == null || order.options?.sideTypes?.contains(order.sideType) != true)
                order.sideType = order.options?.sideTypes?.firstOrNull()

            if (order.paperWeight == null || order.coatingType?.let { order.options?.paperWeights?.get(it) }?.contains(order.paperWeight) != true) {
                val paperWeights = order.coatingType?.let { order.options?.paperWeights?.get(it) }
                order.paperWeight = paperWeights?.let { weights ->
                    val suffix = if (order.country != Locale.US.country && order.country != Locale.CANADA.country) "-gsm" else "-lb"
                    weights.firstOrNull { it.contains(suffix) } ?: weights.firstOrNull()
                }
            }

            val quantities = order.quantities

            // Quantity resets to the first offered value when missing, zero or not offered; with
            // no quantities it becomes null.
            if (order.quantity == null || order.quantity == 0 || !quantities.contains(order.quantity))
                order.quantity = quantities.firstOrNull()
        }

        val projectProductType = project.productType
        // T-shirts, bags and mugs show sub-product placeholders and the color field before an
        // order arrives; other products show coating placeholders.
        val useTshirtColorTransform = projectProductType == PrintProduct.T_SHIRT
                || projectProductType == PrintProduct.BAG
                || projectProductType == PrintProduct.MUG

        val productType = order?.productType ?: project.productType

        tvQuantity.setTextResource(R.string.select_number_of_copies)

        // Looks up a product-specific sub-product heading by resource name, with '-' changed to
        // '_'. If it exists, the quantity heading switches to select quantity. A missing id (0) or
        // any error falls back to the default heading.
        val subProductLabel = productType?.let {
            try {
                resourceId("order_printsub_product_type" + it.replace('-', '_'), "string").takeIf { id -> id != 0 }?.also {
                    tvQuantity.setTextResource(R.string.select_quantity)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                logWith(6, t)
                null
            }
        }

        tvSubProduct.setTextResource(subProductLabel ?: R.string.order_printsub_product_typedefault)

        productRecycler.setItems(allOptions?.productTypes)
        // Three empty strings render as three placeholder tiles.
        subProductRecycler.setItems(
            if (order != null) order.options?.subProductTypes
            else if (useTshirtColorTransform) listOf("", "", "")
            else null
        )
        coatingTypeRecycler.setItems(
            if (order != null) order.options?.coatingTypes
            else if (!useTshirtColorTransform) listOf("", "", "")
            else null
        )

        // Tints the color field's icon with the selected color; see toColorStateList.
        order?.color?.let { color -> tilColor.setStartIconTintList(color.toColorStateList()) }

        if (order != null)
            etColor.setText(PrintOptions.Type.COLOR.label(order.color, order.country))

        // With an order, the color field is enabled when it offers any colors; without one, only
        // for the T-shirt, bag and mug group.
        etColor.isEnabled = if (order != null) order.options?.colors?.isNotEmpty() == true else useTshirtColorTransform
        tilColor.visibility = if (etColor.isEnabled) View.VISIBLE else View.GONE
        tvColor.visibility = if (etColor.isEnabled) View.VISIBLE else View.GONE

        // Without an order, T-shirt projects get a fixed size list so the size row can show early.
        val sizes = order?.options?.sizes
            ?: if (order == null && projectProductType == PrintProduct.T_SHIRT) listOf("S", "M", "L", "XL", "2XL", "3XL")
            else null

        // Buttons are rebuilt only when the list differs; updatingSizes keeps the rebuild and the
        // check below from reaching the checked listener.
        if (sizes != sizeOptions) {
            updatingSizes = true

            rgSize.removeAllViews()

            sizes?.forEach {
                val btn = rgSize.inflate(R.layout.item_product_size, false) as TextView

                btn.id = View.generateViewId()
                btn.tag = it
                btn.text = PrintOptions.Type.SIZE.label(it, order?.country)

                rgSize.addView(btn)
            }

            order?.size?.let {
                // After the correction above, order.size is one of these sizes, so a button with
                // that tag exists.
                rgSize.check(rgSize.findViewWithTag<View>(it).id)
            }

            updatingSizes = false
        } else if (order != null) {
            if (rgSize.checkedButtonId != -1) {
                val checkedSize = rgSize.findViewById<View>(rgSize.checkedButtonId).tag.toString()

                if (checkedSize != printOrder?.size) {
                    PrintOptions.Type.SIZE.logOptionSelected(checkedSize)
                    order.size = checkedSize
                }
            } else {
                order.size?.let {
                    rgSize.check(rgSize.findViewWithTag<View>(it).id)
                }
            }
        }

        sizeOptions = sizes
        // With an order, the size row shows only when there is more than one size; without one,
        // only for T-shirt projects.
        rgSize.visibility = if (if (order != null) (sizes?.size ?: 0) > 1 else projectProductType == PrintProduct.T_SHIRT) View.VISIBLE else View.GONE

        if (order != null)
            etPaperSize.setText(PrintOptions.Type.PAPER_SIZE.label(order.paperSize, order.country))

        // Paper size is selectable only with more than one option; llSize shows when either paper
        // size or the size row is visible.
        etPaperSize.isEnabled = (order?.options?.paperSizes?.size ?: 0) > 1
        tilPaperSize.visibility = if (etPaperSize.isEnabled) View.VISIBLE else View.GONE
        llSize.visibility = if (etPaperSize.isEnabled || rgSize.visibility == View.VISIBLE) View.VISIBLE else View.GONE

        if (order != null)
            etSideType.setText(PrintOptions.Type.SIDE_TYPE.label(order.sideType, order.country))

        etSideType.isEnabled = (order?.options?.sideTypes?.size ?: 0) > 1
        tilSideType.visibility = if (etSideType.isEnabled) View.VISIBLE else View.GONE
        tvSideType.visibility = if (etSideType.isEnabled) View.VISIBLE else View.GONE

        if (order != null)
            etQuantity.setText(PrintOptions.Type.QUANTITY.label(order.quantity?.toString(), order.country))

        // Quantity always stays selectable, even before an order exists.
        etQuantity.isEnabled = true

        order?.updateSavingsLabel()
        order?.updatePrice()
    }

    /**
     * With a selected price, records its id on the order, shows it in its currency and enables
     * Continue; with none, the previous text and button state stay.
     */
    fun PrintOrder.updatePrice() {
        selectedPrice?.let { price ->
            priceId = price.id
            tvPrice.text = currencyFormat(price.currency).format(price.price)
            bContinue.isEnabled = true
        }
    }

    /**
     * Shows a popup for the given option type. Each menu item id is the index into values, so a
     * click maps back to the raw option even though the popup shows labels.
     */
    fun PrintOptions.Type.showOptionPicker(view: View) {
        val quantities = printOrder?.quantities

        val values = when (this) {
            PrintOptions.Type.COLOR -> printOrder?.options?.colors?.let { colors ->
                printOrder?.subProductType?.let { colors[it] } ?: colors.values.first()
            }
            PrintOptions.Type.PAPER_SIZE -> printOrder?.options?.paperSizes
            PrintOptions.Type.SIDE_TYPE -> printOrder?.options?.sideTypes
            PrintOptions.Type.QUANTITY -> quantities?.map { it.toString() }
            else -> throw IllegalArgumentException("Print option type $this does not support option picker UI")
        }

        val selectedValue = when (this) {
            PrintOptions.Type.COLOR -> printOrder?.color
            PrintOptions.Type.PAPER_SIZE -> printOrder?.paperSize
            PrintOptions.Type.SIDE_TYPE -> printOrder?.sideType
            PrintOptions.Type.QUANTITY -> printOrder?.quantity?.toString()
            else -> throw IllegalStateException("Impossible")
        }

        val labels = values?.map {
            label(it, printOrder?.country)
        }

        // The popup opens only when at least one option has a label; unlabeled options are skipped
        // without shifting the indices of the others.
        if (values != null && labels != null && labels.any { it != null }) {
            val popupMenu = IconPopupMenu(this@OrderPrintActivity, view)

            labels.forEachIndexed { index, option ->
                if (option == null) return@forEachIndexed
                val item = popupMenu.menu.add(0, index, 0, option)

                // Color items get a circle icon tinted with that color against the popup
                // background.
                if (this == PrintOptions.Type.COLOR) {
                    item.setIcon(R.drawable.stroke_circle)
                    MenuItemCompat.setIconTintList(item, option.toColorStateList(popupBackgroundColor()))
                }
            }

            popupMenu.setOnMenuItemClickListener {
                val menuItemId = it.itemId

                if (menuItemId >= 0) {
                    with (values[menuItemId]) {
                        if (this != selectedValue) {
                            this@showOptionPicker.logOptionSelected(this)

                            when (this@showOptionPicker) {
                                PrintOptions.Type.COLOR -> {
                                    printOrder?.color = this
                                    tilColor.setStartIconTintList(toColorStateList())
                                }
                                PrintOptions.Type.PAPER_SIZE -> printOrder?.paperSize = this
                                PrintOptions.Type.SIDE_TYPE -> printOrder?.sideType = this
                                // The quantity is taken from the list captured when the popup
                                // opened, at the clicked index.
                                PrintOptions.Type.QUANTITY -> printOrder?.quantity = quantities!![menuItemId]
                                else -> throw IllegalStateException("Impossible")
                            }

                            // The anchor shows the chosen label, and any earlier field error is
                            // cleared.
                            val anchor = view as TextView
                            anchor.text = labels[menuItemId]
                            anchor.clearFieldError()

                            // Quantity changes refresh only the price; other options refresh the
                            // savings label too.
                            if (this@showOptionPicker != PrintOptions.Type.QUANTITY)
                                printOrder?.updateSavingsLabel()

                            printOrder?.updatePrice()
                        }
                    }

                    true
                } else {
                    false
                }
            }

            popupMenu.show()
        }
    }

    /**
     * Works around unsupported pages: duplicates the design, deletes those pages on the server and
     * locally, remaps the selected indices, and requests a new order for the copy. Any failure
     * shows an error and leaves the current project as it was.
     */
    fun autoFixForPrint(unsupportedSelectedPages: List<Int>) {
        lifecycleScope.launch(backgroundDispatcher) {
            withContext(mainDispatcher) {
                progressVisibility = View.VISIBLE
            }

            // The copy is based on the project's basedOnId and placed in the same folder when it
            // has one (non-zero).
            val joParams = newJsonParams().put("based_on", project.basedOnId)

            if (project.folderId != 0L)
                joParams.put("folder", project.folderId)

            val result = repository.request<JSONObject>(
                String.format("brand/companies/%s/designs", companyId()),
                joParams.toRequestBody()
            )

            val duplicate = result.result?.toProject(flags = 7)

            if (duplicate == null) {
                withContext(mainDispatcher) {
                    toastError()
                    progressVisibility = View.GONE
                }
                return@launch
            }

            // Caches the creation response under the copy's design URL so a later load of the copy
            // can use it.
            cacheResponse(
                ApiUrls.baseUrl + String.format("brand/companies/%1\$s/designs/%2\$s", companyId(), duplicate.encodedId),
                result.result
            )

            duplicate.title = project.title
            duplicate.isPrintCopy = true

            // One DELETE per unsupported page, using the copy's page id at the same index.
            val (results, batchResult) = repository.batchRequest<JSONObject>(
                unsupportedSelectedPages.map { index ->
                    Triple(
                        String.format("business/projects/%1\$s/pages/%2\$s", duplicate.encodedId, duplicate.pages[index].id),
                        MethodType.DELETE,
                        null
                    )
                }
            )

            // Anything other than status 207 for the batch counts as failure.
            if (batchResult.status != 207) {
                withContext(mainDispatcher) {
                    toastError()
                    progressVisibility = View.GONE
                }
                return@launch
            }

            // If any page delete did not report success, the half-trimmed copy is deleted on the
            // server and the fix is abandoned.
            if (results.any { it.result?.optString("status") != "success" }) {
                withContext(mainDispatcher) {
                    toastError()
                }

                repository.request<JSONArray>(
                    String.format("brand/companies/%1\$s/designs/%2\$s", companyId(), duplicate.encodedId),
                    methodType = MethodType.DELETE
                )
                withContext(mainDispatcher) {
                    progressVisibility = View.GONE
                }
                return@launch
            }

            // Remove from the end so that earlier indices stay valid
            unsupportedSelectedPages.sortedDescending().forEach {
                duplicate.pages.removeAt(it)
            }

            withContext(mainDispatcher) {
                project = duplicate
                // Drops the deleted indices and shifts the rest down by the number removed before
                // them. Example: pages [0, 1, 2, 3] with [1] removed give [0, 1, 2].
                pages = pages.filter { it !in unsupportedSelectedPages }
                    .map { index -> index - unsupportedSelectedPages.count { it < index } }
                    .toIntArray()
                // The intent extras are updated too, so a recreated activity opens the trimmed
                // copy with the remapped pages.
                intent.putExtra("argProject", duplicate.serialize()).putExtra("argPrintPages", pages)
                progressVisibility = View.GONE
                requestOrder()
            }
        }
    }

    /**
     * Finds the bulk-price entries with the smallest and largest quantity, then compares their
     * unit prices; the first entry seeds both extremes whatever its fields.
     */
    fun PrintOrder.updateSavingsLabel() {
        var maxQuantityPrice: PrintOrderItem? = null
        var minQuantityPrice: PrintOrderItem? = null

        val prices = bulkPrices

        if (prices != null) {
            for (price in prices) {
                if (minQuantityPrice == null) {
                    minQuantityPrice = price
                } else if (price.unitPrice != null && price.quantity != null && price.quantity!! < minQuantityPrice.quantity!!) {
                    minQuantityPrice = price
                }

                if (maxQuantityPrice == null
                    || price.unitPrice != null && price.quantity != null && price.quantity!! > maxQuantityPrice.quantity!!
                ) {
                    maxQuantityPrice = price
                }
            }
        }

        // A saving is shown only when the unit price at the largest quantity is lower than at the
        // smallest. No saving is shown when either unit price is missing. Example: 50 copies at 1.00 each and 500 at
        // 0.80 give fraction 0.2, so the label says save 20% on 500 copies.
        val savings = if (maxQuantityPrice?.unitPrice != null && minQuantityPrice?.unitPrice != null
            && maxQuantityPrice.unitPrice!! < minQuantityPrice.unitPrice!!
        ) {
            val fraction = 1 - maxQuantityPrice!!.unitPrice!! / minQuantityPrice!!.unitPrice!!

            // Savings under 4.5% show no label. Example: fraction 0.04 gives no label; 0.05 gives
            // 5%.
            if (fraction < 0.045) {
                null
            } else {
                pluralString(
                    R.plurals.p_save_d2_on_d1_copies,
                    maxQuantityPrice.quantity!!,
                    (fraction * 100).roundToInt()
                ).fromHtml()
            }
        } else {
            null
        }

        // A null value clears any earlier label.
        tvSave.text = savings
    }

    /**
     * Parses the text after the first "#" (or the whole string if there is none) as a color;
     * unparseable text becomes -1, opaque white. Returns null when the color equals the
     * background, so no tint is applied.
     */
    fun String.toColorStateList(backgroundColor: Int = themeBackgroundColor()): ColorStateList? {
        val color = substringAfter("#").parseColorOrNull() ?: -1

        return if (color != backgroundColor) ColorStateList.valueOf(color) else null
    }

    /**
     * The event name is "Selected" plus the lowercased type name with underscores turned into
     * spaces; the chosen value goes in the option property.
     */
    fun PrintOptions.Type.logOptionSelected(value: String) {
        Analytics.trackEvent(
            "Selected ${lowercaseName().replace('_', ' ')}",
            mapOf("option" to value)
        )
    }

    /**
     * Parses the response by turning it back into a string, so it goes through fromJsonOrNull and
     * its duplicate-key fallback.
     */
    private fun JSONObject.parseOrder(): PrintOrder? =
        toString().fromJsonOrNull(object : TypeToken<PrintOrder>() {}, "")

    // Retries without duplicate keys when Gson rejects them
    private fun <T> String.fromJsonOrNull(typeToken: TypeToken<T>, errorPrefix: String): T? {
        // Parses with gson and returns the result as is, even null. Cancellation is rethrown;
        // other errors are logged with errorPrefix and the target type, and yield null.
        val type = typeToken.type

        val parsed: Result<T?> = try {
            Result.success(gson.fromJson<T>(this, type))
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Result.failure(t)
        }

        val error = parsed.exceptionOrNull() ?: return parsed.getOrNull()
        val message = error.message

        // For a duplicate-key syntax error, parses into a JsonObject, which keeps one entry per
        // key, then maps that onto the target type with plainGson.
        if (error is JsonSyntaxException && message != null && message.contains("duplicate key")) {
            logWarning("Duplicate JSON key, falling back to remove duplicates and retry", error)

            val retried: Result<T?> = try {
                Result.success(
                    gson.fromJson(this, object : TypeToken<JsonObject>() {})?.let {
                        plainGson.fromJson<T>(it.toJson(), type)
                    }
                )
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                Result.failure(t)
            }

            // A successful retry returns its value; if the retry also fails, that error is logged
            // instead of the first.
            val retryError = retried.exceptionOrNull() ?: return retried.getOrNull()
            logException(Exception("$errorPrefix$type cannot be deserialized from $this", retryError))
        } else {
            logException(Exception("$errorPrefix$type cannot be deserialized from $this", error))
        }

        return null
    }
}
