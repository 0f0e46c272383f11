package com.dorderio.app.fragments.template

/**
 * Why the template screens were opened, passed to them as "argPickTemplateFlowType": it decides
 * what picking a template does.
 */
enum class PickTemplateFlow {
    /** A template is picked to start a new design. */
    CREATE,

    /** A template is picked from the editor. */
    EDITOR,

    /** The picked template replaces the template of a design. */
    CHANGE_TEMPLATE,

    /** The picked template replaces the template of the design open in the editor. */
    EDITOR_CHANGE_TEMPLATE,

    /** The picked template is added to a design as a new page. */
    ADD_PAGE,

    /** The picked template is added as a new page to the design open in the editor. */
    EDITOR_ADD_PAGE
}
