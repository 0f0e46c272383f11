/*
 * Gives ElementAction a second name; both names denote the same class.
 */
package com.dorderio.app.model

typealias ElementActionItem = ElementAction
