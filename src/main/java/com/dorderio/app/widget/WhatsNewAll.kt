/*
 * ApiResponse callback that returns true whatever response it receives.
 */
package com.dorderio.app.widget

import com.dorderio.app.network.ApiResponse

val WhatsNewAll : (ApiResponse<*>) -> Boolean = { true }
