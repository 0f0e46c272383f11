package com.dorderio.app.utilities

import android.content.Context
import androidx.annotation.StringRes
import com.dorderio.app.model.Size
import com.dorderio.core.util.iToastRes

/** The signed-in account and the helpers that screens reach through it. */
object AccountState {
    @JvmStatic
    fun userId(): String = com.dorderio.app.utilities.userId

    @JvmStatic
    fun getUserId(): String = userId()

    @JvmStatic
    fun companyId(): String = com.dorderio.app.utilities.companyId

    @JvmStatic
    fun userPrefsName(): String = com.dorderio.app.utilities.userPrefsName

    @JvmStatic
    fun isOffline(context: Context?): Boolean = com.dorderio.app.utilities.isOffline(context)

    /** Tells the user the message [resId] in a toast. */
    @JvmStatic
    fun showMessage(context: Context?, @StringRes resId: Int) = iToastRes(context, resId)

    @JvmStatic
    fun aspectFit(size: Size, container: Size, fraction: Float): Size = aspectFitSize(size, container, fraction)

    @JvmStatic
    fun isItalic(style: String?): Boolean = com.dorderio.app.utilities.isItalic(style)

    @JvmStatic
    fun fontWeight(style: String?): Int = com.dorderio.app.utilities.fontWeight(style)

    /** Lets [subscriber] hear the app's commands (its onEvent methods). */
    @JvmStatic
    fun register(subscriber: Any) = de.greenrobot.event.EventBus.getDefault().register(subscriber)

    @JvmStatic
    fun unregister(subscriber: Any) = de.greenrobot.event.EventBus.getDefault().unregister(subscriber)
}
