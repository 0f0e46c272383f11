/*
 * Lists the user's projects so one or more PDFs can be picked for an action: a conversion format,
 * a PDF action such as merge, a security action, or a create flow. The value in convertAction
 * decides the selection mode (none, single or multi), and cellPress sends each pick to export,
 * security confirmation or the merge selection. The selected rows are kept as list positions in
 * selectedPositions. These positions are shifted when rows are added or removed, and saved across
 * recreation. onCreate reads the action from the arguments or saved state, then onResume starts
 * the selection or a merge, onCreateActionMode reloads the data, and onDestroyActionMode resets
 * the state.
 */
package com.dorderio.app.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.solrelix.dorderio.R
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.ProjectViewHolder
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.ListItem
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem
import com.dorderio.app.model.SecurityAction
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.Format
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.OurAdList
import com.dorderio.app.utilities.checkAvailability
import com.dorderio.app.utilities.exportProject
import com.dorderio.app.utilities.hasUnlimitedAccess
import com.dorderio.app.utilities.importPdf
import com.dorderio.app.utilities.isReferralAvailable
import com.dorderio.app.utilities.isUnlockEnabled
import com.dorderio.app.utilities.mergePdfs
import com.dorderio.app.utilities.referralUsed
import com.dorderio.app.utilities.retryInstantly
import com.dorderio.app.utilities.showUpgrade
import com.dorderio.app.utilities.test.projects
import com.dorderio.app.utilities.toProject
import com.dorderio.app.utilities.userId
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.color
import com.dorderio.core.base.colorDisabled
import com.dorderio.core.base.colorPrimary
import com.dorderio.core.base.formatStringOf
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.runDelayed
import com.dorderio.core.base.stringOf
import com.dorderio.core.util.anyDenied
import com.dorderio.core.util.checkPermissions
import com.dorderio.core.util.fragmentView
import com.dorderio.core.util.level
import com.dorderio.core.util.setUnlockId
import com.dorderio.core.util.setUnlockItemTitle
import com.dorderio.core.util.withArgs

open class UserPdfs : UserProjects(), Recycler<ProjectItem> {
    /**
     * In the create flow, decides whether a pressed project is edited or selected.
     */
    var editing = false

    /**
     * While true, the list shows no projects, nothing can be opened or pulled to refresh, and
     * cellPress handles every press.
     */
    var createFlow = false

    /**
     * True when the action came from the fragment arguments rather than saved state. It turns off
     * ads, and when the action mode ends it triggers a search and folder reset instead of a plain
     * reload.
     */
    var fromArgs = false

    /**
     * Holds a ConvertToPdfService.Format, a PdfConvertService.Action or a SecurityAction, or null
     * for the normal list.
     */
    var convertAction: ListItem? = null

    override val screen = Screen.USER_PDFS

    /**
     * For example, MERGE_PDF gives MULTI, while any format or security action gives SINGLE.
     */
    override val selectionMode get() = when (convertAction) {
        null -> ProjectViewHolder.SelectionMode.NONE
        PdfConvertService.Action.MERGE_PDF -> ProjectViewHolder.SelectionMode.MULTI
        else -> ProjectViewHolder.SelectionMode.SINGLE
    }

    /**
     * The selection mode only overrides the parent while an action mode is active.
     */
    override val isInMultiSelect get() = if (actionMode != null) selectionMode == ProjectViewHolder.SelectionMode.MULTI else super.isInMultiSelect

    override val canLoadMore get() = !reachedEnd

    override val supportsActionMode get() = true

    override val showsFolders get() = false

    /**
     * A disabled SecurityAction blocks opening, in the same way as the create flow.
     */
    override val canOpen get() = if (createFlow || convertAction.let { it is SecurityAction && !it.isEnabled }) false else super.canOpen

    override val canPullRefresh
        get() = if (createFlow || convertAction.let { it is SecurityAction && !it.isEnabled }) false else super.canPullRefresh

    /**
     * Passed as the source tag to mergePdfs, exportProject and importPdf.
     */
    override val sourceTag get() = if (convertAction != null) "convert" else defaultSourceTag

    /**
     * Same condition as in fetchItems, so the shown list and the fetch agree.
     */
    override val displayedProjects get() =
        if (createFlow || (convertAction as? SecurityAction)?.isEnabled == false) emptyList()
        else super.displayedProjects

    override val shouldShowAds get() = !fromArgs && OurAdList.canShowAds(this)

    override val layoutId get() = R.layout.fragment_user_pdfs

    /** Falls back to the plain list behaviour while no project can be picked. */
    override fun fetchItems() {
        // In these states the items come from the plain Recycler fetch at offset 0 instead of the
        // UserProjects loader.
        if (createFlow || (convertAction as? SecurityAction)?.isEnabled == false) setItems(super<Recycler>.fetchItems(0))
        else super<UserProjects>.fetchItems()
    }

    override fun onData(items: Collection<ProjectItem>?) {
        super.onData(items)

        // Resumes a merge that onResume deferred: once data arrives, the pending project is looked
        // up by its parentId. The flag is cleared only if the project is found and permissions
        // pass, so a later data load retries otherwise.
        if (!items.isNullOrEmpty() && pendingPdfMerge && convertAction == PdfConvertService.Action.MERGE_PDF) {
            val project = pendingProject as? Project ?: return
            val project2 = findProject(project.parentId, project.isLocal)
            if (project2 != null && checkPermissions(9001, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                pendingPdfMerge = false
                startMergeFor(project2)
            }
        }
    }

    /**
     * pendingProject is cleared so onResume does not restart the merge. The search is cleared
     * before startSelection looks up the project's position in items.
     */
    override fun startMergeFor(project: Project) {
        pendingProject = null
        convertAction = PdfConvertService.Action.MERGE_PDF
        if (searchQuery.length > 0)
            clearSearch()
        startSelection(project)
    }

    /**
     * Does nothing without a convertAction. With a project, its position is preselected and
     * redrawn before the action mode opens.
     */
    fun startSelection(project: Project?) {
        if (convertAction == null) return

        if (project != null) {
            val i = items.indexOf(project)
            selectedPositions.add(i)
            refreshItem(i)
        }

        // This fragment is the action mode callback, so onCreateActionMode and onPrepareActionMode
        // run next.
        fragmentView?.startActionMode(this)
    }

    /**
     * Reads three integer keys in order, and the first non-negative value wins as an index into
     * that type's values(). For example, if argConvertToPdfAction is absent (-1) and
     * argPdfConvertAction is 2, the result is PdfConvertService.Action.values()[2].
     */
    val Bundle.convertAction: ListItem?
        get() = getInt("argConvertToPdfAction", -1).takeIf { it >= 0 }
            ?.let { ConvertToPdfService.Format.values()[it] }
            ?: getInt("argPdfConvertAction", -1).takeIf { it >= 0 }
                ?.let { PdfConvertService.Action.values()[it] }
            ?: getInt("argPdfSecurityAction", -1).takeIf { it >= 0 }
                ?.let { SecurityAction.values()[it] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedPositions.clear()
        // Restores the selection that onSaveInstanceState wrote under SELECTION_KEY.
        savedInstanceState?.getIntegerArrayList(SELECTION_KEY)?.let { selectedPositions.addAll(it) }
        editing = arguments?.getBoolean("argEditing") == true
        createFlow = arguments?.getBoolean("argCreateFlow") == true
        // An action from the arguments takes precedence. Saved state is only consulted when the
        // arguments carry none, and only argument-driven launches take pendingProject from the
        // arguments.
        convertAction = arguments?.convertAction
        fromArgs = convertAction != null
        if (fromArgs) {
            pendingProject = arguments?.toProject()
        } else {
            convertAction = savedInstanceState?.convertAction
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request 1122 carries an unlock id. The project with that unlockId is
        // pressed again so the interrupted action continues, and an id with no match (-1) is
        // ignored.
        if (requestCode == 1122 && isUnlockEnabled() && data != null) {
            data.getStringExtra("UNLOCK_ID_VIA_FLUER")?.let { unlockId ->
                items.indexOfFirst { (it as? Project)?.unlockId == unlockId }.takeIf { it > -1 }?.let {
                    cellPress(it, items[it])
                }
            }
        }
    }

    /**
     * Merging needs at least two selections. Positions are mapped to Projects, invalid ones are
     * dropped, and the action mode only closes when mergePdfs returns true.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = when (item?.itemId) {
        R.id.merge -> {
            if (selectedPositions.size > 1) {
                if (mergePdfs(selectedPositions.mapNotNull { items.getOrNull(it) as? Project }, sourceTag))
                    mode?.finish()
            } else toast(R.string.tap_projects_to_select_them, color = color(R.color.error))
            true
        }
        else -> false
    }

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        mode?.title = if (selectionMode == ProjectViewHolder.SelectionMode.MULTI) {
            // The menu is tinted primary only once more than one item is selected, which matches
            // the merge requirement. The title then reads, for example, "3 selected".
            menu?.level(if (selectedPositions.size > 1) colorPrimary else requireActivity().colorDisabled)

            formatStringOf(R.string.d_selected, selectedPositions.size)
        } else {
            (convertAction as? PdfConvertService.Action)?.selectionTitle ?: stringOf(R.string.select_a_file)
        }

        // When launched for a given project but nothing ended up selected, the action mode is
        // closed on a later run rather than inside this callback.
        if (fromArgs && selectedPositions.isEmpty() && arguments?.getString("argProject") != null) {
            runDelayed {
                mode?.finish()
            }
        }

        return true
    }

    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        // Only a merge gets the merge menu.
        if (convertAction == PdfConvertService.Action.MERGE_PDF) {
            activity?.menuInflater?.inflate(R.menu.merge, menu)

            projects.button.mergeSelectedPdfs.set(menu?.findItem(R.id.merge))
        }

        mode?.subtitle = if (selectionMode == ProjectViewHolder.SelectionMode.MULTI) stringOf(R.string.tap_projects_to_select_them) else null
        // Stored so that isInMultiSelect, cellPress and the event handler know the selection is
        // active.
        actionMode = mode

        toolbarActivity?.setInActionMode(true)

        // In multi mode, a remote last selection gets a plain reload. Otherwise, a non-empty
        // cached folder list for this user (key PROJECT_FOLDERS_<userId>) forces a cleared reload
        // plus onRefresh, and anything else gets a plain reload.
        if (selectionMode == ProjectViewHolder.SelectionMode.MULTI) {
            val project = selectedPositions.lastOrNull()?.let { items.getOrNull(it) as? Project }

            when {
                project?.isLocal == false -> {
                    refreshData()
                }

                (Cache.lists[Screen.PROJECT_FOLDERS.name + "_" + userId] as List<*>?)?.isNotEmpty() == true -> {
                    refreshData(clearPrevious = true)
                    onRefresh()
                }

                else -> {
                    refreshData()
                }
            }
        } else {
            refreshData()
        }

        return true
    }

    override fun onDestroyActionMode(mode: ActionMode?) {
        super.onDestroyActionMode(mode)

        // Captured before convertAction is nulled, because selectionMode is derived from it and
        // would read NONE afterwards.
        val mode = selectionMode

        convertAction = null
        selectedPositions.clear()

        // For argument-driven launches, the search is reset. After a single pick inside a folder
        // (folderId not 0), a command to open folder 0 is sent. Other launches just reload with
        // the previous data cleared.
        if (fromArgs) {
            fromArgs = false
            convertAction = null

            search("")

            if (mode == ProjectViewHolder.SelectionMode.SINGLE && folderId.toLong() != 0L)
                CommandEvent("cmdOpenFolder", longValue = 0L).send()

            updateFolderViews()
        } else
            refreshData(clearPrevious = true)
    }

    /**
     * Returns true when the press is handled here. False lets onProjectSelected fall back to the
     * parent.
     */
    override fun cellPress(position: Int, project: ProjectItem): Boolean {
        if (createFlow) {
            if (editing)
                editProject(project)
            else
                selectProject(project)

            return true
        }

        if (actionMode != null && project is Project) {
            val securityAction = this.convertAction as? SecurityAction
            val convertAction = this.convertAction as? PdfConvertService.Action
            val exportFormat = convertAction?.exportFormat
            // A security action downloads as PDF. An export format maps to the Format named by its
            // name up to the first underscore, so a format named A_B maps to Format A.
            val downloadFormat = if (exportFormat != null) Format.valueOf(exportFormat.name.substringBefore('_')) else Format.PDF

            if (exportFormat != null || securityAction != null) {
                // Remote projects whose format is allowed go through an availability check. All
                // other projects go straight to loading their details and then onExportChosen.
                if (!project.isLocal && downloadFormat.isAllowedFor(project.isImported)) {
                    setProgressVisibility(View.VISIBLE)

                    activity.checkAvailability { downloadable ->
                        setProgressVisibility(View.GONE)

                        // Reason text shown in the upgrade or referral screen, for example
                        // "Download imported PDF" for an imported project.
                        val s = "Download${if (project.isImported) " imported" else ""} $downloadFormat"

                        // If the project is not downloadable, the check is retried. If the format
                        // stopped being allowed, the press is repeated, which then takes the
                        // direct branch.
                        if (!downloadable) {
                            retryInstantly()
                        } else if (!downloadFormat.isAllowedFor(project.isImported)) {
                            cellPress(position, project)
                        } else {
                            // Without unlimited access or a used, available referral, the user
                            // sees either the referral dialog (if one is unused and available) or
                            // the upgrade screen. Otherwise the upgrade screen gets the project's
                            // hashCode as unlock id, with this fragment attached.
                            if (!hasUnlimitedAccess() && !(referralUsed && isReferralAvailable())) {
                                if (!referralUsed && isReferralAvailable()) {
                                    toolbarActivity?.let {
                                        val fragment = DialogScreen.REFERRAL.create()
                                        fragment.withArgs("argReason" to s)
                                        fragment.setUnlockId(project.hashCode().toLong())
                                        fragment.setUnlockItemTitle(convertAction?.title ?: securityAction?.title)
                                        it.showDialog(fragment, true)
                                    }
                                } else {
                                    activity.showUpgrade(s)
                                }
                            } else {
                                activity.showUpgrade(
                                        s,
                                        unlockId = project.hashCode().toString(),
                                        unlockItemTitle = convertAction?.title ?: securityAction?.title,
                                        fragment = this@UserPdfs
                                )
                            }
                        }
                    }
                } else
                    project.viewHolder?.withProjectDetails(project, true, true) { details ->
                        onExportChosen(exportFormat, project, securityAction, details)
                    }

                return true
            } else if (convertAction == PdfConvertService.Action.MERGE_PDF) {
                // Removing a selection redraws every remaining selection because their numbers
                // shift. For example, with [4,1,7] numbered 1,2,3, removing 4 gives [1,7] numbered
                // 1,2. Adding appends to the end, so only the pressed row changes.
                if (selectedPositions.remove(position)) {
                    selectedPositions.forEach {
                        refreshItem(it)
                    }
                } else {
                    selectedPositions.add(position)
                }

                refreshItem(position)

                // Re-runs onPrepareActionMode so the count title and menu tint follow the new
                // selection.
                actionMode?.invalidate()

                return true
            }
        }

        return false
    }

    /**
     * A multi-page, non-single-file export records pendingProject and exportFormat and keeps the
     * action mode open. The cmdPagesSelected or cmdPagesSelectionCancelled event later clears
     * them. A single-file or one-page export finishes the mode at once.
     */
    private fun onExportChosen(exportFormat: ExportFormat?, projectItem: ProjectItem, action: SecurityAction?, details: ProjectItem) {
        if (exportFormat != null) {
            if (!exportFormat.isSingleFile && (projectItem as Project).pages.size != 1) {
                /**
                 * Show the page selection dialog and continue with the selection passed back to this fragment.
                 */

                pendingProject = details
                this@UserPdfs.exportFormat = exportFormat
                pendingPdfMerge = false

                exportProject(details as Project, exportFormat, sourceTag)
            } else {
                exportProject(details as Project, exportFormat, sourceTag)

                actionMode?.finish()
            }
        } else if (action != null) {
            // The action mode closes only from the confirmation callback.
            confirmSecurityAction(action, details as Project) {
                actionMode?.finish()
            }
        }
    }

    override fun onEventMainThread(event: CommandEvent) {
        // Handled in every mode, even without an action mode.
        if (event.command == "cmdRefreshPdfs") return refreshData(clearPrevious = true)
        if (actionMode != null) {
            when (selectionMode) {
                ProjectViewHolder.SelectionMode.NONE -> {
                    super.onEventMainThread(event)
                }

                ProjectViewHolder.SelectionMode.MULTI -> when (event.command) {
                    "cmdFabPressed" -> {
                        // The press is only accepted when event.number is 0 under a
                        // DrawerActivity, or otherwise the hosting activity's hashCode.
                        if (event.number == (if (activity is DrawerActivity) 0 else activity?.hashCode()))
                            pdf()
                    }
                    "cmdFileSelected" -> {
                        // The id is this fragment's hash, so file picks started elsewhere are
                        // ignored.
                        if (event.id == hashCode()) {
                            // The imported PDF is found by parentId and pressed, which toggles it
                            // into the merge selection.
                            toolbarActivity?.importPdf(event.data as Uri, sourceTag, "Add merge", folderId) { project ->
                                val project2 = findProject(project.parentId, project.isLocal)
                                if (project2 != null) {
                                    cellPress(items.indexOf(project2), project2)
                                }
                            }
                        }
                    }
                    "cmdMergingPdf" -> {
                        actionMode?.finish()
                    }
                    else -> super.onEventMainThread(event)
                }

                ProjectViewHolder.SelectionMode.SINGLE -> {
                    when (event.command) {
                        "cmdFileSelected" -> {
                            if (event.id == hashCode()) {
                                toolbarActivity?.importPdf(event.data as Uri, sourceTag, "Add file", folderId) { project ->
                                    val project2 = findProject(project.parentId, project.isLocal)
                                    if (project2 != null) {
                                        cellPress(items.indexOf(project2), project2)
                                    }
                                }
                            }
                        }
                        "cmdNotifySharedLove" -> {
                            // Items are matched by hashCode, the same value cellPress passes as
                            // unlock id to the referral dialog.
                            val i = items.indexOfFirst { it.hashCode() == event.number }
                            items.getOrNull(i)?.let { cellPress(i, it) }
                        }
                        "cmdPagesSelected", "cmdPagesSelectionCancelled" -> {
                            // Only the export started here is matched, by the pending project's
                            // parentId. The mode closes only when a non-empty page set was chosen,
                            // and the event still reaches the parent.
                            if (event.text == (pendingProject as? Project)?.parentId) {
                                pendingProject = null
                                exportFormat = null

                                if (event.command == "cmdPagesSelected" && (event.data as IntArray).isNotEmpty())
                                    actionMode?.finish()
                            }

                            super.onEventMainThread(event)
                        }

                        else -> super.onEventMainThread(event)
                    }
                }
            }
        } else {
            super.onEventMainThread(event)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        // Request 9001 is handled here only for a SecurityAction with every permission granted.
        // The pending state is cleared whether or not a project was pending.
        val action = convertAction
        if (requestCode == 9001 && action is SecurityAction && !grantResults.anyDenied()) {
            (pendingProject as? Project)?.let {
                confirmSecurityAction(action, it) {
                    actionMode?.finish()
                }
            }
            pendingProject = null
            exportFormat = null
            pendingPdfMerge = false
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super<UserProjects>.onResume()
        // Has three outcomes. A merge project that is present, with permissions granted, starts
        // the merge. With no pending merge, the selection starts if an action exists without an
        // action mode, or the title is set in the create flow. Otherwise pendingPdfMerge is set so
        // onData retries once data loads.
        val mergePdfAction = convertAction == PdfConvertService.Action.MERGE_PDF
        val mergeProject = if (mergePdfAction) (pendingProject as? Project)?.let {
            findProject(it.parentId, it.isLocal)
        } else null
        if (mergeProject != null && checkPermissions(9001, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startMergeFor(mergeProject)
        } else if (mergeProject == null && (pendingProject == null || !mergePdfAction)) {
            if (convertAction != null && actionMode == null)
                startSelection(null)
            else if (createFlow)
                activity?.setTitle(R.string.select_a_file)
        } else {
            pendingPdfMerge = true
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val action = convertAction
        // The key depends on the action type. A null action writes -1 under argConvertToPdfAction,
        // which the Bundle reader skips.
        outState.putInt(
                when (action) {
                    is PdfConvertService.Action -> "argPdfConvertAction"
                    is SecurityAction -> "argPdfSecurityAction"
                    else -> "argConvertToPdfAction"
                },
                action?.code ?: -1
        )
        outState.putIntegerArrayList(SELECTION_KEY, ArrayList(selectedPositions))
    }

    /**
     * Gives the 1-based pick order, or null when the row is not selected. For example, with [5,2],
     * position 2 gives 2.
     */
    override fun getSelectionNumber(position: Int) = selectedPositions.indexOf(position).takeIf { it >= 0 }?.inc()

    /**
     * Checked for each row so selected rows are drawn as selected.
     */
    override fun isSelected(position: Int) = position in selectedPositions

    override fun onProjectSelected(project: ProjectItem) {
        // Presses not handled by cellPress fall through to the parent's normal handling.
        if (!cellPress(items.indexOf(project), project))
            super.onProjectSelected(project)
    }

    override fun add(position: Int, item: ProjectItem) {
        // Positions at or after the insert shift up so they still point at the same items. For
        // example, inserting at 3 turns [1,3,6] into [1,4,7].
        selectedPositions.replaceAll {
            if (it >= position) it + 1
            else it
        }
        itemCache.clear()
        super<Recycler>.add(position, item)
    }

    override fun remove(position: Int): ProjectItem? {
        selectedPositions.remove(position)
        // The removed row's own selection is dropped first, then later positions shift down. For
        // example, removing 3 from [1,3,6] gives [1,5].
        selectedPositions.replaceAll {
            if (it >= position) it - 1
            else it
        }
        itemCache.clear()
        return super<UserProjects>.remove(position)
    }

    companion object {
        /**
         * Bundle key for the selected positions list.
         */
        const val SELECTION_KEY = "SELECTION"
    }
}
