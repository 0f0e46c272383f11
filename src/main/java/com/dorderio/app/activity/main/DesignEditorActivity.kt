package com.dorderio.app.activity.main

import dagger.hilt.android.AndroidEntryPoint

/** The design editor; holds only the members that files in src/main/java call (its listeners wait in src/pending/java). */
@AndroidEntryPoint(EditorActivity::class)
class DesignEditorActivity : Hilt_DesignEditorActivity()
