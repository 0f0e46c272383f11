package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionSender

/**
 * Executes an action on a document.
 */
interface ActionExecutor<T : Action> {

    /**
     * Executes the given action in the context of document view.
     * Returns 'true', if the action was executed or 'false' if the action couldn't be executed for whatever reason.
     */
    fun executeAction(action: T, actionSender: ActionSender?): Boolean
}
