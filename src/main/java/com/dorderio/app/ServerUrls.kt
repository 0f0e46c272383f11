package com.dorderio.app

/** The back-end's URLs under the name some callers use: the same object as [ApiUrls]. */
typealias ServerUrls = ApiUrls
