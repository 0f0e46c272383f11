package com.dorderio.app.widget

import com.dorderio.app.model.ListItem
import com.dorderio.app.model.Project
import com.dorderio.app.model.ScheduledPost
import com.dorderio.app.utilities.isAllowed
import com.dorderio.core.fragment.PickerItem
import com.solrelix.dorderio.R
import org.json.JSONObject

/**
 * What the user can do with a project from its options and its page order; each action is offered
 * only where [isAvailable] says so for the project and its template's restrictions, and not where
 * [hiddenInEditor] or [hiddenOutsideEditor] hides it.
 */
enum class Action(
    val hiddenInEditor: Boolean = false,
    val hiddenOutsideEditor: Boolean = false,
    private val availability: (Project, JSONObject?, Boolean) -> Boolean
) : PickerItem {
    EDIT(hiddenInEditor = true, availability = { project, _, _ -> project.isEditable }),
    RESIZE(availability = { project, restrictions, _ ->
        project.isEditable && !project.isReadOnly && !project.isPdf && isAllowed("function_resize", restrictions)
    }),
    CHANGE_TEMPLATE(availability = { project, restrictions, _ ->
        project.isEditable && !project.isReadOnly && !project.isPdf && isAllowed("function_change_template", restrictions)
    }),
    SCHEDULE(availability = { project, restrictions, _ -> !project.isPdf && isAllowed("function_scheduler", restrictions) }),
    ORDER_PRINT(availability = { project, restrictions, _ -> project.isPrintable && isAllowed("function_print_order", restrictions) }),
    MERGE(availability = { project, _, _ -> project.isPdf }),
    CONVERT(availability = { project, restrictions, _ -> project.isPdf && isAllowed("function_convert_files", restrictions) }),
    DOWNLOAD(availability = { _, restrictions, _ -> isAllowed("function_download_file", restrictions) }),
    SHARE(availability = { _, restrictions, _ -> isAllowed("function_share_file", restrictions) }),
    SETTINGS(availability = { project, _, _ -> !project.isReadOnly }),
    /** A tool of the developers' builds: no project offers it in this one. */
    INVALIDATE_SESSION(availability = { _, _, _ -> false });

    /** Whether the action applies to [project] under [restrictions], in the editor when [inEditor]. */
    fun isAvailable(project: Project, restrictions: JSONObject?, inEditor: Boolean): Boolean =
        availability(project, restrictions, inEditor)

    /** The action's name as the options list shows it. */
    override val titleId: Int
        get() = when (this) {
            EDIT -> R.string.edit
            RESIZE -> R.string.resize
            CHANGE_TEMPLATE -> R.string.change_template
            SCHEDULE -> R.string.schedule
            ORDER_PRINT -> R.string.order_print
            MERGE -> R.string.merge
            CONVERT -> R.string.convert
            DOWNLOAD -> R.string.download
            SHARE -> R.string.share
            SETTINGS -> R.string.settings
            INVALIDATE_SESSION -> R.string.invalidate_session
        }

    override val title: String? get() = null

    /** The rule of [isAvailable] itself, for rules that build on this action's. */
    fun block(): (Project, JSONObject?, Boolean) -> Boolean = availability

    /**
     * Whether the action is offered for [post], a scheduled post ([ScheduledPostOptions]): its
     * design is edited, its times shown or the design downloaded for any post, and shared at once
     * while a date of a post not yet posted has come; no other action applies to a post.
     */
    fun condition(post: ListItem): Boolean {
        val rule: ((ScheduledPost) -> Boolean)? = when (this) {
            EDIT -> EditPostRule
            SCHEDULE -> SchedulePostRule
            SHARE -> SharePostRule
            DOWNLOAD -> DownloadPostRule
            INVALIDATE_SESSION -> InvalidateSessionPostRule
            else -> null
        }
        return post is ScheduledPost && rule?.invoke(post) == true
    }
}
