/*
 * Inflates layouts from a group, a context or a fragment; the many names lead to only three
 * inflations.
 */
package com.dorderio.core.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/** Inflates [res] with this group as parent, attached to it when [attachToRoot]. */
fun ViewGroup.inflate(@LayoutRes res: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(res, this, attachToRoot)

/**
 * With no parent, the layout parameters of the layout's root are dropped.
 */
fun Context.inflate(@LayoutRes res: Int): View = LayoutInflater.from(this).inflate(res, null, false)

fun Fragment.inflate(@LayoutRes res: Int): View = layoutInflater.inflate(res, null, false)

fun Context.inflateLayout(@LayoutRes res: Int): View = inflate(res)

fun Fragment.inflateLayout(@LayoutRes res: Int): View = inflate(res)

fun ViewGroup.inflateLayout(@LayoutRes res: Int, attachToRoot: Boolean = false): View = inflate(res, attachToRoot)

/**
 * Unlike inflate, this attaches by default, and then the view returned is the group itself, not
 * the inflated layout.
 */
fun ViewGroup.inflateInto(@LayoutRes res: Int, attachToRoot: Boolean = true): View = inflate(res, attachToRoot)

fun Fragment.inflateFragmentLayout(@LayoutRes res: Int): View = inflate(res)
