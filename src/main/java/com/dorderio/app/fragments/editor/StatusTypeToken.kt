/*
 * Gson type token for DownloadStatus, used to restore saved status from a bundle.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.model.DownloadStatus
import com.google.gson.reflect.TypeToken

class StatusTypeToken : TypeToken<DownloadStatus>()
