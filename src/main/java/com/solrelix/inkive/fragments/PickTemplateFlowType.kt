/*
 * Three enum constants that tell apart the flows in which a template gets picked.
 */
package com.solrelix.inkive.fragments

enum class PickTemplateFlowType {
    pickTemplateCreateFlow,
    pickTemplatePageOrderFlow,
    pickTemplateEditorFlow,
}
