/*
 * Wraps a single page index so it can travel through a Parcel: writeToParcel stores it as one int,
 * and CREATOR reads that int back through the Parcel constructor.
 */
package com.pspdfkit.internal.contentediting

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
internal class PageIndexParcelable private constructor() : Parcelable {

    companion object CREATOR : Parcelable.Creator<PageIndexParcelable> {
        override fun createFromParcel(parcel: Parcel): PageIndexParcelable = PageIndexParcelable(parcel)

        override fun newArray(size: Int): Array<PageIndexParcelable?> = arrayOfNulls(size)
    }

    /**
     * Stays 0 only inside the private no-arg constructor, which both public constructors call
     * before assigning the real index.
     */
    private var pageIndex = 0

    constructor(pageIndex: Int) : this() {
        this.pageIndex = pageIndex
    }

    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pageIndex)
    }

    fun getPageIndex(): Int = pageIndex

    override fun describeContents(): Int = 0
}
