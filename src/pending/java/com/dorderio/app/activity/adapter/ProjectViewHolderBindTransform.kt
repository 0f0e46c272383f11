/*
 * Configures a Picasso request in place to fit, center-crop, then round the corners.
 */
package com.dorderio.app.activity.adapter

import com.squareup.picasso.RequestCreator
import dorderio.mobile.app.graphics.CornerRadiusTransform
import dorderio.mobile.core.ui.dpToPx

object ProjectViewHolderBindTransform : (RequestCreator) -> Unit {
    override fun invoke(it: RequestCreator) {
        // The corner radius is 2dp, converted to pixels.
        it.fit().centerCrop()
                .transform(CornerRadiusTransform(2.dpToPx))
    }
}
