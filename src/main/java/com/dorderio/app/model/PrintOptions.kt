package com.dorderio.app.model

import com.dorderio.core.base.resourceId
import com.dorderio.core.util.lowercaseName
import com.google.gson.annotations.SerializedName

/**
 * What a print order may choose from, as the back end offers it: products, sub-products and
 * coatings, colours by sub-product, sizes, paper sizes, sides and paper weights by coating.
 */
class PrintOptions {
    @SerializedName("product_types")
    var productTypes: List<String>? = null

    @SerializedName("sub_product_types")
    var subProductTypes: List<String>? = null

    @SerializedName("coating_types")
    var coatingTypes: List<String>? = null

    var colors: Map<String, List<String>>? = null

    var sizes: List<String>? = null

    @SerializedName("paper_sizes")
    var paperSizes: List<String>? = null

    @SerializedName("side_types")
    var sideTypes: List<String>? = null

    @SerializedName("paper_weights")
    var paperWeights: Map<String, List<String>>? = null

    /** The kinds of choice of an order. */
    enum class Type {
        PRODUCT_TYPE, SUB_PRODUCT_TYPE, COATING_TYPE, COLOR, SIZE, PAPER_SIZE, SIDE_TYPE, PAPER_WEIGHT, QUANTITY;

        /**
         * The name shown for the choice [value]: the string "order_print<type><value>" where the
         * program has one (dashes as underscores), else the value itself; null for no value.
         */
        fun label(value: String?, country: String?): String? {
            value ?: return null
            if (this == QUANTITY) return value
            val id = resourceId("order_print" + lowercaseName() + value.replace('-', '_').lowercase(), "string")
            return if (id != 0) com.dorderio.core.base.string(id) else value
        }
    }
}
