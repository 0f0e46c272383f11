package com.dorderio.app.utilities

import android.util.Patterns

/** True when this text is an e-mail address in form ("name@host.tld"). */
fun String.isValidEmail() = Patterns.EMAIL_ADDRESS.matcher(trim()).matches()
