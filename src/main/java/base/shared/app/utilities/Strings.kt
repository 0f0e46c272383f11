package base.shared.app.utilities

import com.dorderio.core.base.appContext
import com.solrelix.dorderio.R

/** Texts that name the app's site in messages. */
object Strings {
    @JvmField
    val site = Site()

    /** The app's site, as messages name it. */
    class Site {
        /** The site's title: the app's name. */
        fun title(): String = appContext.getString(R.string.app_name)
    }

    /** The brand whose users the search finds: the app's. */
    @JvmField
    val brand = Brand()

    class Brand {
        fun getName(): String = appContext.getString(R.string.app_name)
    }

    /** The app's name, as the find-friends screen shows it. */
    val appName: String get() = appContext.getString(R.string.app_name)
}
