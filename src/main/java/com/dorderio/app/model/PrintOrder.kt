package com.dorderio.app.model

import com.dorderio.core.base.gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/** A price of a print order: [price] in [currency] for [quantity] copies of one choice of options. */
class PrintOrderItem {
    var id: String? = null

    var price: Double = 0.0

    var currency: String = "USD"

    var quantity: Int? = null

    @SerializedName("unit_price")
    var unitPrice: Double? = null

    @SerializedName("product_type")
    var productType: String? = null

    @SerializedName("sub_product_type")
    var subProductType: String? = null

    @SerializedName("coating_type")
    var coatingType: String? = null

    var color: String? = null

    var size: String? = null

    @SerializedName("paper_size")
    var paperSize: String? = null

    @SerializedName("side_type")
    var sideType: String? = null

    @SerializedName("paper_weight")
    var paperWeight: String? = null
}

/**
 * An order for prints of a design, as the back end keeps it under [id]: the options chosen, the
 * [options] it may choose from, the [prices] of each choice and the [design] printed.
 */
class PrintOrder {
    var id: String? = null

    var country: String? = null

    @SerializedName("product_type")
    var productType: String? = null

    @SerializedName("sub_product_type")
    var subProductType: String? = null

    @SerializedName("coating_type")
    var coatingType: String? = null

    var color: String? = null

    var size: String? = null

    @SerializedName("paper_size")
    var paperSize: String? = null

    @SerializedName("side_type")
    var sideType: String? = null

    @SerializedName("paper_weight")
    var paperWeight: String? = null

    var quantity: Int? = null

    @SerializedName("price_id")
    var priceId: String? = null

    var options: PrintOptions? = null

    var prices: MutableList<PrintOrderItem>? = null

    var design: Design? = null

    /** The design printed: its [encodedId], the pages ordered and the print file made of them. */
    class Design {
        @SerializedName("encoded_id")
        var encodedId: String? = null

        @SerializedName("page_ids")
        var pageIds: List<Long>? = null

        @SerializedName("print_file")
        var printFile: String? = null
    }

    /** Whether [item] prices the options chosen now; an option that the item leaves open matches any. */
    private fun matches(item: PrintOrderItem) =
        (item.productType == null || item.productType == productType) &&
            (item.subProductType == null || item.subProductType == subProductType) &&
            (item.coatingType == null || item.coatingType == coatingType) &&
            (item.color == null || item.color == color) &&
            (item.size == null || item.size == size) &&
            (item.paperSize == null || item.paperSize == paperSize) &&
            (item.sideType == null || item.sideType == sideType) &&
            (item.paperWeight == null || item.paperWeight == paperWeight)

    /** The prices of the options chosen now, one for each quantity offered. */
    val bulkPrices: List<PrintOrderItem>? get() = prices?.filter(::matches)

    /** The quantities offered for the options chosen now, smallest first. */
    val quantities: List<Int> get() = bulkPrices.orEmpty().mapNotNull { it.quantity }.distinct().sorted()

    /** The price of the options and the quantity chosen now; null when none is offered. */
    val selectedPrice: PrintOrderItem? get() = bulkPrices?.firstOrNull { it.quantity == quantity }

    /** What an update sends to the back end: the order without the prices and options it was sent. */
    fun toRequestJson(): JSONObject = JSONObject(gson.toJson(this)).apply {
        remove("prices")
        remove("options")
    }

    /** Copies into [updated] what the back end doesn't send back: the choices made in [order] on this device. */
    fun copyLocalFields(order: PrintOrder, updated: PrintOrder) {
        if (updated.options == null) updated.options = order.options
        if (updated.prices == null) updated.prices = order.prices
        if (updated.quantity == null) updated.quantity = order.quantity
    }

    /** The ordered design, under the name that the print review reads it by. */
    val item: Design? get() = design

    /** The order's PDF proof, as the back end describes it. */
    var proof: Proof? = null

    /** The proof of an order: [available] when the back end can make it from the order's pages. */
    class Proof {
        var available: Boolean = false
    }

    /** The kind of the order, its product: a proof made for another kind belongs to another order. */
    val type: String? get() = productType
}
