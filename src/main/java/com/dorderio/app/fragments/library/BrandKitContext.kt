package com.dorderio.app.fragments.library

import com.dorderio.app.ApiUrls
import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.utilities.hasCompany
import com.dorderio.core.util.logError
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Whose brand kit assets a screen shows (the user's own or the company's workspace assets) and
 * where (the library screens, or the design editor that picks assets to place). Screens pass it
 * on to each other as its ordinal under "argBrandKitContext".
 */
enum class BrandKitContext(val isCompany: Boolean, val isEditor: Boolean) {
    USER_ASSETS(false, false),
    COMPANY_ASSETS(true, false),
    EDITOR_USER_ASSETS(false, true),
    EDITOR_COMPANY_ASSETS(true, true),
    ;

    /** The company's (workspace) assets rather than the user's own. */
    fun isWorkspace() = isCompany

    /** The company library is read from the public endpoints of the asset types. */
    val isPublic get() = isCompany

    /** A library screen that manages the brand kit itself, not the editor picking from it. */
    fun isBrandKit() = !isEditor

    /** Company assets are shared with the whole team. */
    fun isShared() = isCompany

    /** Assets shown in the editor are only picked there, never changed. */
    fun isReadOnly() = isEditor

    /** Whether the assets may not be added to or changed from here. */
    val isLocked get() = isReadOnly()

    /** The workspace's logos may be used wherever its assets are. */
    fun canUseLogos() = isCompany

    /** The workspace's logos are edited in its library screens. */
    fun canEditLogos() = isCompany && isBrandKit()

    /** In a library screen a tap on a text edits it; in the editor it places it. */
    val isContentAddedOnEdit get() = isBrandKit()

    /** The editor shows the brand kit in its pull-out side bar. */
    val isEditorPullOut get() = isEditor

    /** The editor picks an asset to place in the design. */
    val isPicking get() = isEditor

    /** An asset is chosen and handed back to the caller rather than managed here. */
    val isSelecting get() = isEditor

    /** The API that the assets of this context are read from and written to. */
    val baseUrl: String get() = ApiUrls.baseUrl

    /** The library context with the same owner: the editor shares its caches. */
    private val library: BrandKitContext get() = entries.first { !it.isEditor && it.isCompany == isCompany }

    private val ownAssets: MutableMap<Enum<*>, MutableList<BrandKitAsset>> = ConcurrentHashMap()

    private val ownFolders: MutableMap<Enum<*>, MutableMap<Long, List<BrandKitAsset>>> = ConcurrentHashMap()

    /**
     * The assets of this owner read from the back-end in this session, by asset type
     * ([BrandKitAssetType]); the editor is served from here instead of the network.
     */
    val cachedAssets: MutableMap<Enum<*>, MutableList<BrandKitAsset>> get() = library.ownAssets

    /** The assets of each folder (by id; 0 for the root) read in this session, by asset type. */
    val cachedFolders: MutableMap<Enum<*>, MutableMap<Long, List<BrandKitAsset>>> get() = library.ownFolders

    /** The cached assets of [type], or null when they have not been read yet. */
    fun getCached(type: Enum<*>): MutableList<BrandKitAsset>? = cachedAssets[type]

    /** Whether the assets of [type] in the folder [folderId] have been read in this session. */
    fun isFolderCached(type: Enum<*>, folderId: Long): Boolean = cachedFolders[type]?.containsKey(folderId) == true

    /** The context of the same place (library or editor) for the workspace's or the user's assets. */
    fun resolve(workspace: Boolean): BrandKitContext = entries.first { it.isEditor == isEditor && it.isCompany == workspace }

    companion object {
        /** The context a screen uses when none is passed to it. */
        val defaultContext = USER_ASSETS

        /** The library context for the signed-in user: the company's when the user belongs to one. */
        fun current() = defaultContext.resolve(hasCompany())

        /** Logs an asset that the back-end sent and that could not be read; the asset is skipped. */
        fun reportInvalidAsset(joAsset: JSONObject, ex: Throwable) {
            logError(Exception("Invalid brand kit asset ${joAsset.optString("type")} ${joAsset.optLong("id")}", ex))
        }
    }
}
