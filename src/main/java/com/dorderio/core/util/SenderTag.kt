package com.dorderio.core.util

import androidx.fragment.app.Fragment

/**
 * The tag that a screen's events carry to say who sent them: the one its opener gave it
 * ("argSenderTag"), else the fragment's own tag, else its class name.
 */
val Fragment.senderTag: String
    get() = arguments?.getString("argSenderTag") ?: tag ?: javaClass.simpleName
