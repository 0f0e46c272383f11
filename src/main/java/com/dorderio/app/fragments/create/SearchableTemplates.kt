package com.dorderio.app.fragments.create

import com.dorderio.app.model.HomeSection

/** The home screen's searchable template sections; moves to src/main/java with HomeSection. */
typealias SearchableTemplates = SearchableSections<HomeSection>
