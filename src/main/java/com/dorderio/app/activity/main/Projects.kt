/*
 * Shows a user's design and video projects as a paginated grid with ad rows mixed in, and routes
 * each row's buttons to the viewer, editors, export and option dialogs. Pages arrive through
 * handleProjectsLoaded, which stores them in Cache.projects under a data key and shows them only
 * when that key equals the current cacheKey; showItems and addItems then splice ads in. The more
 * button fetches template restrictions, refreshes config and readies PDF tools before opening an
 * options dialog tagged with this fragment's hashCode, and the dialog answers with a
 * cmdExecuteAction event to onEventMainThread. The pending fields carry a chosen action across a
 * storage permission request and are cleared when the result for request code 9001 arrives.
 * Subclasses supply the screen, the feed key and how one JSON object becomes a Project.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.LongSparseArray
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.solrelix.dorderio.R
import com.dorderio.app.ApiUrls
import com.dorderio.app.Dorderio
import com.dorderio.app.DialogScreen
import com.dorderio.app.DrawerItem
import com.dorderio.app.Screen
import com.dorderio.app.activity.FabContainerActivity
import com.dorderio.app.fragments.AnimatedPreview
import com.dorderio.app.fragments.PaginatedRecyclerScreenFragment
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Ad
import com.dorderio.app.model.Cache
import com.dorderio.app.model.CommandEvent
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.widget.Action
import com.dorderio.app.model.Project
import com.dorderio.app.model.ProjectItem
import com.dorderio.app.model.RestrictedTemplate
import com.dorderio.app.model.VideoProject
import com.dorderio.app.model.addToCache
import com.dorderio.app.model.cacheProject
import com.dorderio.app.model.cacheResponse
import com.dorderio.app.model.pageState
import com.dorderio.app.network.ConfigRepository
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.utilities.AppDetails
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.OurAdList
import com.dorderio.app.utilities.AudioProbe
import com.dorderio.app.utilities.afterExport
import com.dorderio.app.utilities.afterSignIn
import com.dorderio.app.utilities.canDownloadFile
import com.dorderio.app.utilities.chooseBrandKitContext
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.emptyJson
import com.dorderio.app.utilities.ensurePdfToolsReady
import com.dorderio.app.utilities.exportPdf
import com.dorderio.app.utilities.fetchAds
import com.dorderio.app.utilities.fetchProject
import com.dorderio.app.utilities.handleCommand
import com.dorderio.app.utilities.hasCompany
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.isAdFree
import com.dorderio.app.utilities.isAllowed
import com.dorderio.app.utilities.jsonBody
import com.dorderio.app.utilities.mapObjectsTo
import com.dorderio.app.utilities.needsTeamUpgrade
import com.dorderio.app.utilities.openEditor
import com.dorderio.app.utilities.openUpgrade
import com.dorderio.app.utilities.isPrintEnabled
import com.dorderio.app.utilities.projectsCacheOutdated
import com.dorderio.app.utilities.refreshUserDetails
import com.dorderio.app.utilities.showGenericError
import com.dorderio.app.utilities.test.projects
import com.dorderio.app.utilities.toProject
import com.dorderio.app.utilities.toastError
import com.dorderio.app.utilities.userCompanyId
import com.dorderio.app.utilities.videoEditorIntent
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.dimensionPixelSize
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.dpToPxInt
import com.dorderio.core.base.formatString
import com.dorderio.core.base.prefs
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.setOnApplyNavigationBarInset
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.anyDenied
import com.dorderio.core.util.args
import com.dorderio.core.util.backgroundDispatcher
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.display
import com.dorderio.core.util.hasOrRequestPermissions
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.launchTask
import com.dorderio.core.util.noConnection
import com.dorderio.core.util.printLog
import com.dorderio.core.util.putArgs
import com.dorderio.core.util.setCallbackId
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toast
import com.dorderio.core.util.toastMessage
import java.io.IOException
import java.util.Collections
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Subclasses must supply projectsScreen and createProject. Several lifecycle and list calls have
 * more than one inherited implementation, so each override below names the super type it forwards
 * to.
 */
abstract class Projects : PaginatedRecyclerScreenFragment<ProjectItem>(), OurAdList<ProjectItem>, AnimatedPreview<ProjectItem>,
  ProjectViewHolder.Listener {

  // Both the list and AnimatedPreview find rows and hear the end of the fragment.
  override fun findViewHolder(item: ProjectItem) = super<PaginatedRecyclerScreenFragment>.findViewHolder(item)

  /**
   * The list's teardown runs before the preview's.
   */
  override fun onDestroy() {
    super<PaginatedRecyclerScreenFragment>.onDestroy()
    super<AnimatedPreview>.onDestroy()
  }

  /**
   * Used for a full replacement of the list, so withAds lays ads through all the items; pages
   * added later go through addItems, which uses withAdsAppended.
   */
  override fun showItems(items: Collection<ProjectItem>?) {
    super.showItems(withAds(items))
  }

  /**
   * Becomes the export flow's source, the "text" extra for ExportActivity and the feed passed to
   * exportPdf after a permission grant.
   */
  open val feedKey: String = "feed"

  /**
   * Keyed by templateId and filled by cellMorePress and by cmdRestrictionsLoaded events. A missing
   * key means nothing has been fetched yet. When present, the JSON goes to the viewer, page order,
   * export screen and options dialog as "argRestrictions".
   */
  val restrictions = LongSparseArray<JSONObject>()
  /**
   * Filled only by cmdRestrictedTemplateLoaded events and read only by showPageOrder.
   */
  private val restrictedTemplates = LongSparseArray<RestrictedTemplate>()

  val configRepository: ConfigRepository = Dorderio.configRepository
  abstract val projectsScreen: Screen
  abstract fun createProject(dataKey: String, joProject: JSONObject): Project?

  final override var lastSelectedPosition: Int = -1

  /**
   * Backed by a ConcurrentHashMap, so adds and removes from different threads need no outside
   * lock. isSelected matches items by equality.
   */
  final override val selectedItems: MutableSet<ProjectItem> =
    Collections.newSetFromMap(ConcurrentHashMap<ProjectItem, Boolean>())
  /**
   * Passed to addToCache when a duplicated design is inserted.
   */
  open var selectedId = 0L
  /**
   * This and the next three fields are read from the arguments in onCreate. They decide which
   * extras open attaches and whether askUserToEditOrAdd asks the user first.
   */
  var publishToYouTube = false
  var brandKitContext: BrandKitContext? = null
  private var folderId = 0L
  private var useInEditorAfterBrandKitUpload = false

  /**
   * Set by showOptions and by a save that waits for permission. It is the target of the next
   * cmdExecuteAction and of the permission result, and update events swap in the newer copy of the
   * same project.
   */
  var pendingProject: ProjectItem? = null
  var pendingExportFormat: ExportFormat? = null
  var pendingPdfMerge = false
  private var pendingAndShare = false

  /**
   * Only a Project whose hasAnimation is true gives a URL. Video projects and ad rows give null,
   * so nothing animates for them.
   */
  override val ProjectItem.previewUrl: String?
    get() = (this as? Project)?.takeIf { it.hasAnimation == true }?.animationUrl(false)

  override val ProjectItem.previewUrlFallback: String?
    get() = (this as? Project)?.takeIf { it.hasAnimation == true }?.animationUrl(true)

  /**
   * Ad rows are plain Project objects made by createAdItem, so a real project has a null listAd.
   */
  override val ProjectItem.ad: Ad?
    get() = listAd

  /**
   * Rows that are not ads report -1.
   */
  override val ProjectItem.adPosition: Int
    get() = listAdPosition ?: -1

  /**
   * Null when no bound row holds this item. The edit paths use that to skip opening the editor
   * once the row is gone.
   */
  val ProjectItem.viewHolder: ProjectViewHolder<Projects>?
    @Suppress("UNCHECKED_CAST")
    get() = findViewHolder(this) as? ProjectViewHolder<Projects>

  override fun onShown() {
    super<PaginatedRecyclerScreenFragment>.onShown()
    super<AnimatedPreview>.onShown()
  }

  override fun onVisibilityChanged(isVisibleToUser: Boolean) {
    super<PaginatedRecyclerScreenFragment>.onVisibilityChanged(isVisibleToUser)
    super<AnimatedPreview>.onVisibilityChanged(isVisibleToUser)
  }

  /**
   * The preview drops its state for the position first, while the position still refers to the
   * same row. The list removes the item afterwards and returns it.
   */
  override fun remove(position: Int): ProjectItem? {
    super<AnimatedPreview>.remove(position)
    return super<PaginatedRecyclerScreenFragment>.remove(position)
  }

  override fun onPause() {
    pauseAnimations()

    super.onPause()
  }

  /**
   * The recycler is registered for test lookup under the screen's test tag. Preview ids left from
   * an earlier view are cleared so they do not affect the new rows.
   */
  override fun onViewsCreated(savedInstanceState: Bundle?) {
    super.onViewsCreated(savedInstanceState)

    resetAnimations()
    projects.projectList.set(recyclerView, projectsScreen.testTag)
    ProjectViewHolder.pendingPreviewIds.clear()

    // Bottom padding is 8dp plus the bottom navigation height inside a DrawerActivity, plus 64dp
    // when a FAB slot is reserved. For example, at density 2 in a DrawerActivity with
    // reservesFabSpace true it is 16 + nav height + 128 px.
    recyclerView.setPadding(
      dpToPxInt(10),
      dpToPx(8f).toInt(),
      dpToPx(10f).toInt(),
      dpToPx(8f).toInt() +
        (if (activity is DrawerActivity) dimensionPixelSize(R.dimen.bottom_navigation_height) else 0) +
        (if ((activity is DrawerActivity || activity is FabContainerActivity) && reservesFabSpace()) dpToPx(64f).toInt() else 0)
    )

    // Subclasses react to the navigation bar inset through applyBottomInset, which does nothing by
    // default.
    recyclerView.setOnApplyNavigationBarInset {
      applyBottomInset(it.systemWindowInsetBottom)
    }

    setupRecyclerView(1)
  }

  open fun applyBottomInset(bottom: Int) = Unit

  /**
   * When a subclass returns true, shouldRefresh also fires for an outdated projects cache.
   */
  open fun refreshIfCacheOutdated() = false
  open fun reservesFabSpace() = false

  override fun showsAdsWhenEmpty() = true

  override fun supportsSwipeRefresh() = true

  override fun hasFastScroll() = true

  override fun colorSchemeResources(): IntArray? = null

  override fun dividerColor(position: Int): Int? = null

  /**
   * Ads are off for ad-free users and when the preference is false; the preference defaults to
   * true.
   */
  override fun adsEnabled() = !isAdFree() && prefs().getBoolean("prefsKeyProjectsAdsEnabled", true)

  /**
   * Returns 0, meaning no repeating ads, unless the drawer's selected item shows ads. Otherwise
   * the interval is the preference's rows times the columns: with the default 3 and two columns,
   * an ad follows every 6 items.
   */
  override fun adRowInterval(): Int {
    val item = (activity as? DrawerActivity)?.selectedDrawerItem as? DrawerItem
    return if (item != null && item.showsAds()) prefs().getInt("prefsKeyProjectsAdRowInterval", 3) * spanCount() else 0
  }

  /**
   * Ad rows are empty Project objects so they fit in the ProjectItem list; isAd tells them apart
   * by their ad fields.
   */
  final override fun createAdItem(adPosition: Int, ad: Ad): Project = Project().apply {
    listAdPosition = adPosition
    listAd = ad
  }

  override fun isAdPosition(i: Int) = isAd(itemList[i])

  /**
   * If ads are not cached yet, they are fetched first and the network refresh runs in the
   * callback.
   */
  override fun refreshFromNetwork() {
    if (Cache.ads != null) super.refreshFromNetwork()
    else activity?.fetchAds { super.refreshFromNetwork() }
  }

  /** The row's pages button: the project's page order. */
  override fun onItemClick(item: ProjectItem) = cellPagesPress(item)

  open fun onItemChanged(item: ProjectItem) {
  }

  /**
   * Ad view types get the ad holder, and -1 and -2 go to the base class. Every other type,
   * including VIEW_TYPE_VIDEO, becomes a ProjectViewHolder.
   */
  override fun createViewHolder(v: View, viewType: Int): RecyclerViewHolder<ProjectItem> =
    if (isAdViewType(viewType)) OurAdList.AdViewHolder(this, v)
    else if (viewType != -2 && viewType != -1) ProjectViewHolder(this, v)
    else super.createViewHolder(v, viewType)

  /**
   * Same split as createViewHolder. Video rows get their own layout, and -1 and -2 always use the
   * pagination progress layout.
   */
  override fun layoutId(viewType: Int): Int = when {
    isAdViewType(viewType) -> R.layout.item_our_ad_project
    viewType != -2 && viewType != -1 ->
      if (viewType == VIEW_TYPE_VIDEO) R.layout.item_project_video else R.layout.item_project
    else -> {
      super.layoutId(viewType)
      R.layout.progress_pagination
    }
  }

  /**
   * Reads the same preference as adRowInterval but defaults to 5 rows. With two columns and the
   * preference unset, the first ad comes after 10 items; ad-free users get 0.
   */
  override fun firstAdOffset() = if (isAdFree()) 0 else prefs().getInt("prefsKeyProjectsAdRowInterval", 5) * spanCount()

  override fun spanCount(): Int = columnCount()

  override fun cacheOutdated() = projectsCacheOutdated()

  /**
   * && binds tighter than ||, so this is the base decision, or both the subclass flag and an
   * outdated cache.
   */
  override fun shouldRefresh() = super.shouldRefresh() || refreshIfCacheOutdated() && cacheOutdated()

  /**
   * VideoProject is checked first, so video rows never reach the ad lookup in OurAdList.
   */
  override fun getItemViewType(position: Int): Int =
    if (items[position] is VideoProject) VIEW_TYPE_VIDEO else super<OurAdList>.getItemViewType(position)

  override fun addItems(items: Collection<ProjectItem>) {
    super.addItems(withAdsAppended(items))
  }

  override fun isSelected(item: ProjectItem): Boolean = selectedItems.contains(item)

  override val selectionMode: ProjectViewHolder.SelectionMode
    get() = ProjectViewHolder.SelectionMode.NONE

  /**
   * The listener's default handling still runs, but this method always reports false.
   */
  override fun onCellLongPress(position: Int, item: ProjectItem): Boolean {
    super<ProjectViewHolder.Listener>.onCellLongPress(position, item)
    return false
  }

  override fun cellSharePress(project: ProjectItem) {
  }

  override fun cellDownloadPress(project: ProjectItem) {
  }

  /**
   * Users who need a team upgrade see the upgrade screen; everyone else gets TeamActivity with the
   * project as JSON.
   */
  override fun cellTeamPress(project: ProjectItem) {
    if (needsTeamUpgrade())
      activity.openUpgrade("Team Up from projects")
    else {
      activity?.let { createIntent(it, TeamActivity::class.java, "argProject" to project.toJsonString()) }
        ?.let { startActivity(it) }
    }
  }

  /**
   * Only design projects have a page order; video projects are ignored.
   */
  override fun cellPagesPress(project: ProjectItem) {
    launchSafely(lifecycleScope) {
      (project as? Project)?.let { showPageOrder(it) }
    }
  }

  /**
   * A non-Project item goes to the edit path. An unrestricted placeholder is first fetched in full
   * and cached, then this method runs again with the fetched project. Every other project loads
   * its details when it is restricted and is then viewed.
   */
  override fun cellViewPress(project: ProjectItem) {
    if (project !is Project) cellEditPress(project)
    else if (!project.isRestricted && project.isPlaceholder) {
      setProgressVisibility(View.VISIBLE)
      fetchProject(activity, project.designId) { fetched ->
        setProgressVisibility(View.GONE)

        if (fetched != null) {
          activity.cacheProject(fetched)
          cellViewPress(fetched)
        } else
          toastError()
      }
    } else
      project.withDetails { onCellViewPressed(it) }
  }

  /**
   * A restricted project opens the editor only after a successful config refresh. Any other
   * project opens in the viewer with its cached restrictions, or empty JSON if none were fetched.
   */
  private fun onCellViewPressed(project: Project) {
    if (project.isRestricted)
      launchSafely(lifecycleScope) {
        if (configRepository.refresh()) openEditor(project)
        else toastError()
      }
    else {
      activity?.let {
        createIntent(
          it,
          ViewerActivity::class.java,
          "argProject" to project.toJsonString(),
          "argRestrictions" to (restrictions[project.templateId] ?: emptyJson()).toString()
        )
      }?.let { startActivity(it) }
    }
  }

  /**
   * A restricted project loads its details through its row's view holder first. If the row is not
   * bound, viewHolder is null and the action never runs.
   */
  fun Project.withDetails(action: (Project) -> Unit) {
    if (isRestricted)
      viewHolder?.withProjectDetails(this, true, true) { action(it as Project) }
    else
      action(this)
  }

  /**
   * A video opened to add a shared file reads argAddUriToVideoProject. In sticker mode the editor
   * gets the URI through open. Otherwise the media is added to the project first and the editor
   * opens on the new part. A design project opens in the editor only after sign-in.
   */
  override fun cellEditPress(project: ProjectItem) {
    if (project is VideoProject) {
      if (arguments?.containsKey("argAddUriToVideoProject") == true) {
        if (args(this).getBoolean("argAsSticker")) {
          if (project.viewHolder != null)
            open(project)
        } else {
          // Set only once the start callback has shown the dialog, so the result callback knows
          // whether there is a dialog to tear down.
          var downloadStarted = false
          setProgressVisibility(View.VISIBLE)
          val activity = activity ?: return

          project.addMedia(
            activity,
            args(this).getString("argAddUriToVideoProject")!!,
            args(this).getBoolean("argFromImage"),
            args(this).getBoolean("argFromGif"),
            0,
            { call: Call? ->
              downloadStarted = true

              // The message says downloading when there is a network call to cancel, and
              // processing when local work runs instead.
              showProgressDialog(
                R.string.this_may_take_a_while,
                if (call != null) R.string.downloading_file else R.string.processing
              )
              // Dismissing the dialog cancels the work: the HTTP call when there is one, otherwise
              // every AudioProbe session.
              progressDialog?.setOnDismissListener {
                downloadStarted = false

                if (call != null)
                  call.cancel()
                else
                  AudioProbe.tools?.cancelAllSessions()
              }
            }
          ) { part, e ->
            if (downloadStarted) {
              // The listener is cleared before hiding, so closing the dialog after the work ends
              // does not cancel anything.
              progressDialog?.setOnDismissListener(null)
              hideProgressDialog()
            }

            setProgressVisibility(View.GONE)

            // A returned part opens the editor at that part's page index. An IOException means the
            // file is missing, any other error shows the generic error, and no part with no error
            // means the user cancelled.
            if (part != null) {
              if (project.viewHolder != null)
                open(project) { it.putExtra("argPart", project.pages.indexOf(part)) }
            } else if (e is IOException)
              toast(R.string.the_selected_file_seems_to_be_missing)
            else if (e != null)
              showGenericError(activity)
            else
              toast(R.string.request_cancelled)
          }
        }

        // Removed right away, even while the media is still being added, so later taps edit
        // normally.
        args(this).remove("argAddUriToVideoProject")
      } else if (project.viewHolder != null)
        open(project)
    } else if (project is Project) {
      afterSignIn(this) {
        openEditor(project)
      }
    }
  }

  /**
   * When upload-to-brand-kit-in-editor is on and the user has a company with assets_manage, the
   * user first picks a brand kit context. Otherwise the extras depend on sticker mode, then brand
   * kit context and folder, then the YouTube flag. Both paths start the editor with request code
   * 9100, which onActivityResult does not act on.
   */
  fun open(project: VideoProject, modify: ((Intent) -> Unit)? = null) {
    if (useInEditorAfterBrandKitUpload && brandKitContext != null && hasCompany() && hasPermission("assets_manage")) {
      activity?.let { activity ->
        chooseBrandKitContext(activity, true, brandKitContext!!) { context ->
          val intent = videoEditorIntent(
            this,
            "argProjectId" to project.id,
            "argBrandKitContext" to context.ordinal,
            "argUseInEditorAfterUploadToBrandKit" to useInEditorAfterBrandKitUpload
          )

          if (intent != null) {
            modify?.invoke(intent)
            startActivityForResult(intent, 9100)
          }
        }
      }
    } else {
      val intent = videoEditorIntent(this, "argProjectId" to project.id)

      if (intent != null) {
        if (arguments?.containsKey("argAddUriToVideoProject") == true && args(this).getBoolean("argAsSticker")) {
          intent.putExtra("argAddUriToVideoProject", args(this).getString("argAddUriToVideoProject")!!)
            .putExtra("argExtension", args(this).getString("argExtension"))
            .putExtra("argAsSticker", true)
        } else {
          val context = brandKitContext

          if (context != null)
            intent.putExtra("argBrandKitContext", context.ordinal).putExtra("argFolderId", folderId)
              .putExtra("argUseInEditorAfterUploadToBrandKit", useInEditorAfterBrandKitUpload)
          else
            intent.putExtra("argYouTube", publishToYouTube)
        }

        modify?.invoke(intent)
        startActivityForResult(intent, 9100)
      }
    }
  }

  /**
   * With no brand kit context and no YouTube publishing, the editor opens directly. Otherwise the
   * user chooses between editing and adding the video as it is. Adding saves with sharing and
   * closes the screen; in the brand kit case a context is picked first and kept.
   */
  fun askUserToEditOrAdd(project: VideoProject, modify: ((Intent) -> Unit)? = null) {
    if (brandKitContext == null && !publishToYouTube)
      open(project, modify)
    else
      alertCompat(R.string.edit_your_videos_for_free_using_our_video_editor, null) {
        positiveButton(R.string.edit) { open(project, modify) }
        negativeButton(R.string.add_video) {
          if (useInEditorAfterBrandKitUpload && brandKitContext != null && hasCompany() && hasPermission("assets_manage")) {
            activity?.let { activity ->
              chooseBrandKitContext(activity, true, brandKitContext!!) { context ->
                brandKitContext = context
                project.save(true, context)
                closeScreen()
              }
            }
          } else {
            project.save(true, brandKitContext, publishToYouTube)
            closeScreen()
          }
        }
      }.display()
  }

  /**
   * Saving needs write storage permission, requested with code 9001. Without it, only the project
   * and andShare are parked, so the retry after a grant calls save(pendingAndShare) with the other
   * parameters at their defaults.
   */
  fun VideoProject.save(
    andShare: Boolean = false,
    contextToAddResult: BrandKitContext? = null,
    publishToYouTube: Boolean = false
  ) {
    // Paid elements that were already bought must be handled in the editor before saving
    if (elements.any { it.paid && it.purchaseJson != null }) {
      open(this) { it.putExtra("argSavingErrorFlow", true).putExtra("argExportFlow", andShare) }
      return
    }

    if (hasOrRequestPermissions(this@Projects, 9001, "android.permission.WRITE_EXTERNAL_STORAGE")) {
      val activity = activity ?: return
      export(activity, andShare, contextToAddResult, folderId, useInEditorAfterBrandKitUpload, publishToYouTube)
    } else {
      pendingProject = this
      pendingAndShare = andShare
    }
  }

  /**
   * Non-Project items get options without restrictions. A template with no restrictions uses empty
   * JSON. A null value means they must first be fetched for the user's company and cached in
   * restrictions.
   */
  override fun cellMorePress(project: ProjectItem) {
    if (project !is Project) {
      showOptions(project, null)
      return
    }

    val projectRestrictions = if (project.hasRestrictions) restrictions[project.templateId] else emptyJson()
    setProgressVisibility(View.VISIBLE)

    if (projectRestrictions == null) {
      activity?.let { activity ->
        launchSafely(activity.lifecycleScope) {
          val response = repository.request<JSONObject>(
            String.format(
              "brand/companies/%1\$s/templates/%2\$s/templatepermissions/me",
              userCompanyId(),
              project.templateId
            )
          )
          val result = response.result

          if (result == null) {
            setProgressVisibility(View.GONE)
            toastError()
            return@launchSafely
          }

          restrictions.put(project.templateId, result)
          // The fetch path stops on a failed config refresh. User details are refreshed either
          // way.
          val success = configRepository.refresh()
          refreshUserDetails()

          if (success) {
            // PDF tools must be ready before the options dialog opens; if not, the spinner is
            // hidden and a failure message shown.
            this@Projects.activity?.ensurePdfToolsReady { given ->
              if (given) showOptions(project, result)
              else {
                setProgressVisibility(View.GONE)
                toast(R.string.we_could_not_process_your_request_at_this_time)
              }
            }
          } else {
            setProgressVisibility(View.GONE)
            toastError()
          }
        }
      }
    } else {
      activity?.let { activity ->
        launchSafely(activity.lifecycleScope) {
          val success = configRepository.refresh()
          refreshUserDetails()

          // With restrictions cached, a failed config refresh stops here only when there is no
          // connection; otherwise the options still open.
          if (!success && noConnection(this@Projects.activity)) {
            setProgressVisibility(View.GONE)
            toastError()
            return@launchSafely
          }

          this@Projects.activity?.ensurePdfToolsReady { given ->
            if (given) showOptions(project, projectRestrictions)
            else {
              setProgressVisibility(View.GONE)
              toast(R.string.we_could_not_process_your_request_at_this_time)
            }
          }
        }
      }
    }
  }

  /**
   * Returns the caught error, or null on success. CancellationException is rethrown so coroutine
   * cancellation still spreads. The spinner stays on during the design fetch, and the recursive
   * call passes fetchDesign false so the design is fetched at most once.
   */
  fun showOptions(project: ProjectItem, restrictions: JSONObject?, fetchDesign: Boolean = true): Throwable? = try {
    if (fetchDesign && project is Project && project.isPrintable && project.printFile == null && isPrintEnabled() &&
      isAllowed(restrictions, "function_print_file") && canDownloadFile(restrictions)
    ) {
      // For a printable project without a print file, the design is requested first and the
      // options dialog opens for the fetched design.
      FirestarterK(lifecycleScope, String.format("brand/designs/%s", project.designId)) { response ->
        val fetched = response.result?.let { toProject(it, null, 7) }
        if (fetched != null) activity.cacheProject(fetched)
        if (fetched != null) showOptions(fetched, restrictions, false)
        else {
          setProgressVisibility(View.GONE)
          toastError()
        }
      }
    } else {
      setProgressVisibility(View.GONE)
      // Recorded so the action the dialog reports back through cmdExecuteAction applies to this
      // project.
      pendingProject = project

      if (project is Project) {
        toolbarActivity?.let { activity ->
          val fragment = DialogScreen.PROJECT_OPTIONS.create()
          putArgs(fragment, "argProject" to project.toJsonString())
          // This hashCode is compared with event.number in onEventMainThread, so only dialogs from
          // this fragment trigger its actions.
          setCallbackId(fragment, hashCode().toLong())
          if (restrictions != null)
            args(fragment).putString("argRestrictions", restrictions.toString())
          activity.showDialogScreen(fragment)
        }
      } else if (project is VideoProject) {
        toolbarActivity?.let { activity ->
          val fragment = DialogScreen.VIDEO_OPTIONS.create()
          putArgs(fragment, "argProject" to toJson(project))
          setCallbackId(fragment, hashCode().toLong())
          activity.showDialogScreen(fragment)
        }
      }
    }

    null
  } catch (t: Throwable) {
    if (t is CancellationException) throw t
    printLog(6, t)
    t
  }

  /**
   * Page order opens only after a successful config refresh. Cached restrictions and the
   * restricted template are attached when present.
   */
  private fun showPageOrder(project: Project) {
    setProgressVisibility(View.VISIBLE)

    activity?.let { activity ->
      launchSafely(activity.lifecycleScope) {
        val enablePageOrder = configRepository.refresh()
        setProgressVisibility(View.GONE)

        if (enablePageOrder) {
          val intent = this@Projects.activity?.let {
            createIntent(it, PageOrderActivity::class.java, "argProject" to project.toJsonString())
          } ?: return@launchSafely

          restrictions[project.templateId]?.let { intent.putExtra("argRestrictions", it.toString()) }
          restrictedTemplates[project.templateId]?.let { intent.putExtra("argRestrictedTemplate", toJson(it)) }
          startActivity(intent)
        } else
          toastError()
      }
    }
  }

  /**
   * POSTs a new design based on remoteId, keeping the folder unless it is 0. It uses the app
   * scope, so the request is not tied to this fragment's lifecycle. The response is cached under
   * the new design's URL, the title is copied, and the copy is marked new and added to the cache.
   * originalDataKey is the cacheKey when the call starts, so "finished" is shown only if the list
   * changed feeds meanwhile.
   */
  fun duplicateProject(project: Project, originalDataKey: String = cacheKey) {
    setProgressVisibility(View.VISIBLE)
    val params = emptyJson().put("based_on", project.remoteId)

    if (project.folderId != 0L)
      params.put("folder", project.folderId)

    FirestarterK(
      Dorderio.appScope,
      String.format("brand/companies/%s/designs", companyId()),
      jsonBody(params)
    ) { response ->
      val duplicate = response.result?.let { toProject(it, null, 7) }

      if (duplicate != null) {
        setProgressVisibility(View.GONE)
        cacheResponse(
          ApiUrls.host + String.format("brand/companies/%1\$s/designs/%2\$s", companyId(), duplicate.designId),
          response.result
        )
        duplicate.title = project.title

        if (cacheKey != originalDataKey)
          toast(R.string.finished)

        duplicate.markAsNew(true)
        activity.addToCache(duplicate, selectedId, false, true)
      } else {
        setProgressVisibility(View.GONE)
        toastError()
      }
    }
  }

  /**
   * Returns at once when the activity's screenState() is 0. The copy is made on a background
   * dispatcher and inserted just after the original. If the original is no longer in items,
   * indexOf gives -1 and the copy goes to position 0.
   */
  private fun duplicateProject(project: VideoProject) {
    val activity = toolbarActivity
    if (activity != null && activity.screenState() == 0)
      return

    setProgressVisibility(View.VISIBLE)
    val index = items.indexOf(project)

    launchTask(0, lifecycleScope, backgroundDispatcher()) {
      val copy = project.duplicate()
      activity?.runOnUiThread {
        setProgressVisibility(View.GONE)
        addItem(copy, index + 1)
      }
    }
  }

  /**
   * The flow's source is set to feedKey before its ordinal is passed. Restrictions are attached
   * only for design projects with a cached entry. Request code 9001 makes onActivityResult run
   * afterExport on success.
   */
  fun openExport(project: ProjectItem, flow: ExportFlow) {
    flow.setSource(feedKey)
    val intent = activity?.let {
      createIntent(
        it,
        ExportActivity::class.java,
        "argExportFlow" to flow.ordinal,
        "argProject" to project.toJsonString(),
        "text" to feedKey
      )
    }

    if (project is Project) {
      restrictions[project.templateId]?.let { intent?.putExtra("argRestrictions", it.toString()) }
    }

    if (intent == null)
      return

    startActivityForResult(intent, 9001)
  }

  /**
   * Page state counts as changed when nextPage is 0.
   */
  override fun updatePageState() {
    onPageStateChanged(pageState.nextPage == 0)
  }

  /**
   * A refresh always asks for page 0; otherwise the next page stored in pageState is sent.
   */
  fun paginationForm(refresh: Boolean): FormBody.Builder =
    FormBody.Builder().add("nextpage", if (refresh) "0" else pageState.nextPage.toString())

  /**
   * When appending, a project already in the list is updated in place and left out of loaded, so
   * it is not added twice; on refresh every parsed project is kept. A refresh replaces the cached
   * list and an append extends it, which does nothing when no list is cached for the key. A null
   * array skips straight to the empty state. Page loading finishes only for the shown key.
   */
  open fun handleProjectsLoaded(refresh: Boolean, dataKey: String, jaLoadedProjects: JSONArray?) {
    if (jaLoadedProjects != null) {
      val loaded = ArrayList<Project>()

      mapObjectsTo(jaLoadedProjects, loaded) { joProject ->
        val project = createProject(dataKey, joProject)
        if (project == null || !refresh && updateItem(project) { it == project }) null else project
      }

      if (refresh) {
        markRefreshed(dataKey)
        Cache.projects[dataKey] = loaded
        if (dataKey == cacheKey)
          showItems(loaded)
      } else {
        Cache.projects[dataKey]?.addAll(loaded)
        if (dataKey == cacheKey)
          addItems(loaded)
      }
    }

    updateEmptyState()

    if (dataKey == cacheKey)
      finishPageLoad()
  }

  override fun cachedItems(): List<ProjectItem> = Cache.projects[cacheKey] ?: emptyList()

  /**
   * Opens the user's PDF list in merge mode, with this project as the merge target.
   */
  open fun mergePdfs(project: Project) {
    toolbarActivity?.let { activity ->
      val fragment = Screen.USER_PDFS.create()
      putArgs(
        fragment,
        "argProject" to project.toJsonString(),
        "argPdfConvertAction" to PdfConvertService.Action.MERGE_PDF.ordinal
      )
      activity.showScreen(fragment, R.id.container, null, true)
    }
  }

  /**
   * Only a successful result for request code 9001, the export screen, triggers afterExport.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    if (requestCode == 9001 && resultCode == Activity.RESULT_OK)
      toolbarActivity?.let { afterExport(it) }
  }

  /**
   * A brand kit index of -1 means no context, and the folder is read only when a context is
   * present. The index is taken as an ordinal of BrandKitContext.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val brandKitContextIndex = arguments?.getInt("argBrandKitContext", -1) ?: -1
    if (brandKitContextIndex > -1) {
      brandKitContext = BrandKitContext.values()[brandKitContextIndex]
      folderId = requireArguments().getLong("argFolderId", 0L)
    }
    useInEditorAfterBrandKitUpload = arguments?.getBoolean("argUseInEditorAfterUploadToBrandKit") == true
    publishToYouTube = arguments?.getBoolean("argYouTube") == true
  }

  /**
   * shouldRefresh is read before super.onResume runs. On a refresh, non-empty cached items are
   * shown right away; otherwise previews resume.
   */
  override fun onResume() {
    val refresh = shouldRefresh()
    super.onResume()

    if (refresh) {
      val cached = cachedItems()
      if (cached.isNotEmpty())
        showItems(cached)
    } else
      resumeAnimations()
  }

  /**
   * Request code 9001 is shared by design exports, PDF merges and video saves. A denied grant
   * shows a message. Otherwise a design either merges PDFs or exports with pendingExportFormat,
   * and a video is saved again. All pending state is cleared after any 9001 result.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    if (requestCode == 9001) {
      val pending = pendingProject
      val project = pending as? Project

      if (project != null) {
        if (anyDenied(grantResults))
          toastMessage(
            formatString(R.string.s_need_access_to_your_downloads_folder_to_save_your_file, AppDetails.appName())
          )
        else if (pendingPdfMerge)
          mergePdfs(project)
        else
          pendingExportFormat?.let { exportPdf(project, it, feedKey) }
      } else {
        val videoProject = pending as? VideoProject

        if (videoProject != null && anyDenied(grantResults))
          toast(R.string.please_accept_all_the_requested_permissions_to_continue)
        else if (videoProject != null)
          videoProject.save(pendingAndShare)
      }

      pendingProject = null
      pendingExportFormat = null
      pendingPdfMerge = false
    }
  }

  /**
   * Each handled command returns. Every other command goes to the activity's handleCommand, unless
   * the screen name contains "USER", and then to OurAdList.
   */
  override fun onEventMainThread(event: CommandEvent) {
    when (event.command) {
      "cmdAddVideoProject", "cmdDeleteVideoPart", "cmdUpdateVideoPart", "cmdUpdateVideoProject",
      "cmdChangeVideoOrder", "cmdAddVideoPart" -> {
        val project = event.data as VideoProject

        if ((pendingProject as? VideoProject)?.id == project.id)
          pendingProject = project

        // Each video command moves the project to the top except cmdUpdateVideoProject, which
        // moves it only when flag is true.
        updateProject(project, event.command != "cmdUpdateVideoProject" || event.flag == true)
        return
      }
      "cmdDeleteProject" -> {
        removeProject(event.project!!)
        return
      }
      "cmdDeleteVideoProject" -> {
        // A VideoProject made from the id alone is enough here, since removeProject matches by
        // equality.
        removeProject(VideoProject(event.id!!.toString()))
        return
      }
      "cmdRestrictionsLoaded" -> {
        (event.data as? JSONObject)?.let { restrictions.put(event.numericId!!, it) }
        return
      }
      "cmdExecuteAction" -> {
        if (event.number == hashCode())
          launchSafely(lifecycleScope) {
            val project = pendingProject
            // Download and share open the export screen on the project; other actions duplicate it.
            if (project != null && (event.obj == Action.DOWNLOAD || event.obj == Action.SHARE))
              openExport(project, if (event.obj == Action.DOWNLOAD) ExportFlow.DOWNLOAD else ExportFlow.SHARE)
            else when (project) {
              is VideoProject -> duplicateProject(project)
              is Project -> duplicateProject(project)
            }
          }

        return
      }
      "cmdRestrictedTemplateLoaded" -> {
        (event.data as? RestrictedTemplate)?.let { restrictedTemplates.put(it.templateId, it) }
        return
      }
      "cmdOnTheFlyJpegIsNowThere" -> {
        // When numericId is given, the design must also have a page with that id. A flag of false
        // queues the design for a preview reload before its row is refreshed.
        items.firstOrNull {
          it is Project && it.designId == event.id &&
            (event.numericId == null || it.pages.any { page -> page.id == event.numericId })
        }?.let {
          if (event.flag == false)
            ProjectViewHolder.pendingPreviewIds.add((it as Project).designId)

          refreshItem(it)
        }

        return
      }
      "cmdUpdateProject" -> {
        val project = event.project!!
        val pending = pendingProject as? Project

        // The pending project is swapped for the update when it is the same project, or when it is
        // restricted and its sourceId matches the event id.
        if (pending != null && (pending == project || pending.isRestricted && pending.sourceId == event.id))
          pendingProject = project

        updateProject(project, event.flag == true)
        return
      }
    }

    if (!projectsScreen.name.contains("USER"))
      toolbarActivity?.handleCommand(event)

    super<OurAdList>.onEventMainThread(event)
  }

  /**
   * When moving to the top, an ad in the first row stays above, so the project goes to position 1
   * instead of 0 and the list scrolls there. Otherwise the matching row is updated where it is.
   */
  open fun updateProject(project: ProjectItem, moveToTop: Boolean) {
    if (moveToTop) {
      val first = items.firstOrNull()
      // Keep an ad in the first row above the moved project
      val position = if (first != null && isAd(first)) 1 else 0

      addOrMoveItem(project, position) { it == project }
      scrollToPosition(position)
    } else {
      updateItem(project) { it == project }
    }
  }

  /**
   * Removes the row whose item equals the given project.
   */
  open fun removeProject(project: ProjectItem) {
    removeItem { it == project }
  }

  companion object {
    /**
     * Video rows use this view type; other values are used by the ad list and the base class.
     */
    const val VIEW_TYPE_VIDEO = 1
  }
}
