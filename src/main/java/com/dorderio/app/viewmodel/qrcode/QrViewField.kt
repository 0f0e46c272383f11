package com.dorderio.app.viewmodel.qrcode

import com.dorderio.app.model.Size

/**
 * The image fields of a digital card, each with the [size] (in pixels) that its picture is served
 * in: the cover is 11:5, the photo square.
 */
enum class QrViewField(val size: Size) {
    AddCardImage(Size(1100, 500)),
    AddPhoto(Size(400, 400))
}
