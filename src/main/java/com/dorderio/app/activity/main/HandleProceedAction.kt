/*
 * Decides what happens to a video picked in the editor, based on its type, whether it is a GIF,
 * whether a YouTube video is being replaced, and which features, permissions and apps are present.
 * The when branches are tested in order, so earlier ones win. Library and YouTube items are placed
 * directly, editable files go through VideoProject.create with ProceedVideoResultCallback, other
 * videos are uploaded, and GIFs go to an installed Dorderio app or to an install prompt.
 */
package com.dorderio.app.activity.main

import com.solrelix.dorderio.R
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.VideoProject
import com.dorderio.app.network.VideoUploadService
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.brandKitEnabled
import com.dorderio.app.utilities.hasPermission
import com.dorderio.app.utilities.installApp
import com.dorderio.app.utilities.isCompanyWorkspace
import com.dorderio.app.utilities.isVideoEditingAvailable
import com.dorderio.app.utilities.redirectTo
import com.dorderio.app.utilities.pickBrandKitContext
import com.dorderio.app.utilities.uploadToYouTube
import com.dorderio.core.base.findActivity
import com.dorderio.core.base.resetUi
import intents.ActivityLauncher
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.iToastRes
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.startServiceCompat
import com.dorderio.core.util.toKey
import com.dorderio.core.util.toUrl

class HandleProceedAction(
    private val video: Media,
    private val activity: DesignEditorActivity,
    private val event: Event,
    private val replacingYouTubeVideo: Boolean
) : () -> Unit {
    override fun invoke() {
        // The path comes from fileUrl's URL path first, then url, then thumbUrl, and is null only
        // when all three are missing.
        val uri = video.fileUrl?.toUrl()?.path ?: video.url ?: video.thumbUrl
        // A GIF is detected by confirmed extension or by a case-insensitive .gif suffix, so
        // "clip.GIF" counts.
        val isGif = video.confirmedExtension == "gif" || (uri != null && uri.endsWith(".gif", true))
        when {
            // Library and YouTube items need no local file, so this check sits before the
            // null-path check. The flow comes from event.extra and defaults to EDITOR_VIDEO.
            video.type == Media.typeYouTubeVideo || video.type == Media.typeLibrary -> {
                resetUi()
                activity.closeSheet(null, true)
                activity.placeSelectedVideos(video, event.extra as? MediaPickingFlow ?: MediaPickingFlow.EDITOR_VIDEO)
            }
            uri == null -> activity.iToastRes(R.string.the_selected_file_seems_to_be_missing)
            // Replacing a YouTube video needs the YouTube app; if it is absent, only installApp is
            // called.
            replacingYouTubeVideo && !App.YOUTUBE.isInstalled(activity) -> {
                activity.installApp(App.YOUTUBE.packageName())
            }
            // Editing path: when replacing a YouTube video, only GIFs, local files and assets
            // qualify; otherwise any item does. The progress dialog stays up until the callback
            // hides it.
            isVideoEditingAvailable() && (!replacingYouTubeVideo || isGif || video.type == Media.typeLocalUrl || video.type == Media.typeAsset) -> {
                activity.showProgress(R.string.processing)

                VideoProject.create(
                    activity, uri, false, isGif, video.assetName,
                    DownloadDialogSetup(activity),
                    ProceedVideoResultCallback(activity, replacingYouTubeVideo)
                )
            }
            // Reached for non-GIF replacements that the editing branch did not take.
            !isGif && replacingYouTubeVideo -> {
                activity.uploadToYouTube(video)
            }
            !isGif && brandKitEnabled() && hasPermission("assets_manage") -> {
                val brandKitContext = if (isCompanyWorkspace()) {
                    BrandKitContext.EDITOR_COMPANY_ASSETS
                } else {
                    BrandKitContext.EDITOR_USER_ASSETS
                }
                pickBrandKitContext(activity, true, brandKitContext, UploadVideoToBrandKitAction(activity, uri))
            }
            // Without brand kit access, the upload service starts directly with the user-assets
            // context.
            !isGif -> {
                startServiceCompat(activity, ActivityLauncher.createIntent(activity, VideoUploadService::class.java, *arrayOf<Pair<String, Any?>>("item" to uri, "argBrandKitContext" to BrandKitContext.EDITOR_USER_ASSETS.ordinal, "argUseInEditorAfterUploadToBrandKit" to true, "argVideoAssemblySkipped" to true)).setData(null))
            }
            // From here on the item is a GIF; without either Dorderio app, suggest installing one.
            !App.DORDERIO.isInstalled(activity) && !App.DORDERIO_PRO.isInstalled(activity) -> {
                // Every item reaching here is a GIF.
                activity.alertCompat(
                    R.string.save_gifs_and_export_videos_as_gif,
                    null,
                    GifUpgradeAlertBuilder(activity)
                ).showCompat()
            }
            else -> {
                // GIFs are handed over to an installed Dorderio app
                activity.findActivity()?.let {
                    // Dorderio Pro is chosen over Dorderio when both are installed.
                    redirectTo(
                        it,
                        if (App.DORDERIO_PRO.isInstalled(activity)) App.DORDERIO_PRO else App.DORDERIO,
                        toKey(RedirectTarget.ADD_VIDEO) + "?type=ADD_EXTRA"
                    )
                }
            }
        }
    }
}
