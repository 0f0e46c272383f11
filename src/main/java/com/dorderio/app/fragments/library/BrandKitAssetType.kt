/*
 * Lists the kinds of brand-kit asset. Each kind has a translated label, a plural name, a cacheable
 * flag, the REST path its items come from and the model class built from one JSON item. Callers
 * build a path with endpoint and pass each fetched JSON item to createAsset on the matching
 * constant. parse turns a type string back into a constant.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitElement
import com.dorderio.app.model.BrandKitFolder
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.ColorAsset
import com.dorderio.app.model.IconAsset
import com.dorderio.app.model.LibraryText
import com.dorderio.app.model.LogoAsset
import com.dorderio.app.model.VideoAsset
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.isTeamMember
import com.dorderio.core.base.Labeled
import com.dorderio.core.util.i18n
import com.dorderio.core.util.logError
import com.dorderio.core.util.toConstantName
import com.dorderio.core.util.toKey

import org.json.JSONObject

/**
 * cacheable is true only for COLOR, FONT, PALETTE and CONTENT.
 */
enum class BrandKitAssetType(val cacheable: Boolean = false) : Labeled {
  COLOR(true),
  IMAGE,
  LOGO,
  ICON {
    override fun getPluralName() = "elements"
  },
  VIDEO,
  TEXT,
  FONT(true),
  FOLDER,
  PALETTE(true),
  CONTENT(true) {
    // super.toString() reaches the shared override, so CONTENT prints as "Placeholder" plus its
    // translated label, which is the string parse checks first.
    override fun toString() = "Placeholder${super.toString()}"
    override fun getPluralName() = "fields"
  },
  ;

  override fun getLabel() = name.i18n()

  override fun toString() = getLabel()

  /**
   * Every constant but ICON and CONTENT adds an s to its key.
   */
  open fun getPluralName() = "${toKey()}s"

  /**
   * The path ends in the type key plus s, or "user-input" plus s when userInputTypes is given. In
   * that case getIds is ignored. Otherwise each id adds one in[] pair: ids 5 and 9 give
   * ?in[]=5&in[]=9, and an empty array adds no query.
   */
  fun endpoint(
    isTeam: Boolean = isTeamMember(),
    getIds: LongArray,
    userInputTypes: Array<out String>? = null
  ) = buildString {
      append(
        companyId().let { companyId ->
          val type = userInputTypes?.let { "user-input" } ?: this@BrandKitAssetType.toKey()

          // Team members of any company other than "dorderio" or "1" get the assets path. Everyone
          // else gets the library path.
          if (isTeam && companyId != "dorderio" && companyId != "1")
            "brand/companies/%1\$s/assets/%2\$ss".format(companyId, type)
          else
            "brand/companies/%1\$s/library/%2\$ss".format(companyId, type)
        }
      )

      userInputTypes?.let {
        append("?type=${this@BrandKitAssetType.toKey()}")

        userInputTypes.forEach { append("&input_types[]=$it") }
      } ?: getIds.forEachIndexed { index, id ->
        val separator = when (index) {
          0 -> '?'
          else -> '&'
        }
        append("${separator}in[]=$id")
      }
  }

  /**
   * Any constructor failure is reported with its JSON and yields null instead of throwing. cached
   * is set only on success.
   */
  fun createAsset(joAsset: JSONObject, cached: Boolean): BrandKitAsset? {
    try {
      val asset: BrandKitAsset = when (this) {
        COLOR -> ColorAsset(joAsset)
        IMAGE -> BrandKitImage(joAsset)
        LOGO -> LogoAsset(joAsset)
        ICON -> IconAsset(joAsset)
        VIDEO -> VideoAsset(joAsset)
        TEXT -> LibraryText(joAsset)
        FONT -> BrandKitFont(joAsset)
        FOLDER -> BrandKitFolder(joAsset)
        PALETTE -> BrandKitPalette(joAsset)
        CONTENT -> BrandKitElement(joAsset)
      }

      asset.cached = cached

      return asset
    } catch (ex: Throwable) {
      BrandKitContext.reportInvalidAsset(joAsset, ex)
    }

    return null
  }

  val isCacheable get() = cacheable

  companion object {
    const val SECTION = "SECTION"
    const val ADD = "ADD"
    const val ADD_EXTRA = "ADD_EXTRA"

    /**
     * An unknown string is logged and yields null.
     */
    fun parse(type: String) =
      if (type == CONTENT.toString()) CONTENT
      else {
        try {
          valueOf(type.toConstantName())
        } catch (e: Throwable) {
          logError(Exception("Unknown brand asset type $type"))
          null
        }
      }

    /** The type that an asset's "type" key names, or null for an unknown one. */
    fun fromKey(key: String) = parse(key)
  }

  /** The endpoint of this type's assets of the user, or of his company when [company]. */
  fun endpointFor(company: Boolean) = endpoint(isTeam = company, getIds = LongArray(0))
}
