package com.dorderio.app

import com.dorderio.core.base.CoreConfig

/** The program's side of the core lib's calls, handed to it at start. */
class CoreDelegate : CoreConfig.Delegate
