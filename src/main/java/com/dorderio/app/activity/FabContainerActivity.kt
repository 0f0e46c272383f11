package com.dorderio.app.activity

/** An activity that shows a floating action button over its screens; lists keep room for it below their last row. */
interface FabContainerActivity
