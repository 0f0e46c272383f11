package com.dorderio.app.utilities

import com.dorderio.app.network.Repository
import com.dorderio.core.base.CoreConfig
import dispatchers.AppDispatchers
import kotlinx.coroutines.CoroutineScope

/** The core lib's listener of the user's session: its calls go to [repository], in [scope], on [dispatchers]. */
class SessionListener(
    val repository: Repository,
    val scope: CoroutineScope,
    val dispatchers: AppDispatchers
) : CoreConfig.SessionListener
