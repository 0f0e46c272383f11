/*
 * Builds a fixed tree of TestKey values out of nested Kotlin singleton objects. Each top-level
 * object is a root key built with a null parent. Each nested object is a group key whose parent is
 * the object around it. Each val is a leaf key built with `this`, the object it is declared in. A
 * test reaches a key by its object path, such as colorPicker.textField.hex. Kotlin builds an
 * object on its first access, so a group builds the object it names as its parent before itself.
 */
package com.dorderio.app.utilities.test

// The keys of the screens' views that UI tests look for (see [TestKey]), one tree a screen.

object addVideoPart : TestKey(null, "addVideoPart") {
    /**
     * A supertype call cannot use `this`, since the object does not exist yet at that point, so
     * every group names its parent object outright. The vals in the body can use `this`, which
     * there means the group itself.
     */
    object button : TestKey(addVideoPart, "button") {
        val addBlankFrame = TestKey(this, "addBlankFrame")
        val addFade = TestKey(this, "addFade")
        val addImageOrGif = TestKey(this, "addImageOrGif")
        val addVideo = TestKey(this, "addVideo")
    }
}

/**
 * A screen may hold leaves directly, like animationList here (animations.animationList, two
 * levels), next to its groups.
 */
object animations : TestKey(null, "animations") {
    val animationList = TestKey(this, "animationList")
    object button : TestKey(animations, "button") {
        // Inside button, the name animations now means this leaf, so code in this body that wants
        // the screen object has to reach it by another path.
        val animations = TestKey(this, "animations")
        val duration = TestKey(this, "duration")
        val pages = TestKey(this, "pages")
    }
    object checkBox : TestKey(animations, "checkBox") {
        val animateElementsTogether = TestKey(this, "animateElementsTogether")
        val applyToAll = TestKey(this, "applyToAll")
    }
    object slider : TestKey(animations, "slider") {
        /**
         * The slider and textField groups both have inOutDuration and pageDuration leaves. Only
         * the parent passed in tells animations.slider.pageDuration from
         * animations.textField.pageDuration.
         */
        val inOutDuration = TestKey(this, "inOutDuration")
        val pageDuration = TestKey(this, "pageDuration")
    }
    object textField : TestKey(animations, "textField") {
        val inOutDuration = TestKey(this, "inOutDuration")
        val pageDuration = TestKey(this, "pageDuration")
    }
}

object audioPicker : TestKey(null, "audioPicker") {
    object button : TestKey(audioPicker, "button") {
        val addAudio = TestKey(this, "addAudio")
    }
}

object brandKit : TestKey(null, "brandKit") {
    object button : TestKey(brandKit, "button") {
        val edit = TestKey(this, "edit")
        val editName = TestKey(this, "editName")
        val remove = TestKey(this, "remove")
    }
    /**
     * Five lists here (elementList, imageList, logoList, textList and videoList) each hold a
     * button group with the same add and addFolder leaves. A test must go through the list, as in
     * brandKit.logoList.button.add, to pick one; that path is four levels deep.
     */
    object elementList : TestKey(brandKit, "elementList") {
        /**
         * The parent is written with its full path from the screen, the same way as in the other
         * four lists.
         */
        object button : TestKey(brandKit.elementList, "button") {
            val add = TestKey(this, "add")
            val addFolder = TestKey(this, "addFolder")
        }
    }
    object imageList : TestKey(brandKit, "imageList") {
        object button : TestKey(brandKit.imageList, "button") {
            val add = TestKey(this, "add")
            val addFolder = TestKey(this, "addFolder")
        }
    }
    object logoList : TestKey(brandKit, "logoList") {
        object button : TestKey(brandKit.logoList, "button") {
            val add = TestKey(this, "add")
            val addFolder = TestKey(this, "addFolder")
        }
    }
    object textList : TestKey(brandKit, "textList") {
        object button : TestKey(brandKit.textList, "button") {
            val add = TestKey(this, "add")
            val addFolder = TestKey(this, "addFolder")
        }
    }
    object videoList : TestKey(brandKit, "videoList") {
        object button : TestKey(brandKit.videoList, "button") {
            val add = TestKey(this, "add")
            val addFolder = TestKey(this, "addFolder")
        }
    }
}

object colorPicker : TestKey(null, "colorPicker") {
    object button : TestKey(colorPicker, "button") {
        val addToBrandKit = TestKey(this, "addToBrandKit")
        val clearHex = TestKey(this, "clearHex")
        val copy = TestKey(this, "copy")
        val done = TestKey(this, "done")
        val hsv = TestKey(this, "hsv")
        val noColor = TestKey(this, "noColor")
        val remove = TestKey(this, "remove")
        val rgb = TestKey(this, "rgb")
    }
    /**
     * These three leaves hang under colorList, not under button, so colorPicker.colorList.more and
     * the button leaf colorPicker.button.noColor sit in different groups of one screen.
     */
    object colorList : TestKey(colorPicker, "colorList") {
        val inDesign = TestKey(this, "inDesign")
        val more = TestKey(this, "more")
        val recent = TestKey(this, "recent")
    }
    object slider : TestKey(colorPicker, "slider") {
        val hue = TestKey(this, "hue")
        val satVal = TestKey(this, "satVal")
    }
    /**
     * This group holds seven leaves: hex, then three fields whose names start with hsv and three
     * whose names start with rgb. They are siblings and are told apart only by their names.
     */
    object textField : TestKey(colorPicker, "textField") {
        val hex = TestKey(this, "hex")
        val hsvHue = TestKey(this, "hsvHue")
        val hsvSat = TestKey(this, "hsvSat")
        val hsvVal = TestKey(this, "hsvVal")
        val rgbBlue = TestKey(this, "rgbBlue")
        val rgbGreen = TestKey(this, "rgbGreen")
        val rgbRed = TestKey(this, "rgbRed")
    }
}

object convert : TestKey(null, "convert") {
    object button : TestKey(convert, "button") {
        val execute = TestKey(this, "execute")
    }
}

/**
 * This screen has no group, only the single leaf create.templateList.
 */
object create : TestKey(null, "create") {
    val templateList = TestKey(this, "templateList")
}

object creditPacks : TestKey(null, "creditPacks") {
    object button : TestKey(creditPacks, "button") {
        val buy = TestKey(this, "buy")
        val credits5 = TestKey(this, "credits5")
        val credits10 = TestKey(this, "credits10")
        val credits30 = TestKey(this, "credits30")
    }
    /**
     * A dropDown group with a paymentMethod leaf also appears under upgrade. The two keys differ
     * by their root, creditPacks or upgrade.
     */
    object dropDown : TestKey(creditPacks, "dropDown") {
        val paymentMethod = TestKey(this, "paymentMethod")
    }
}

object editor : TestKey(null, "editor") {
    object button : TestKey(editor, "button") {
        val exit = TestKey(this, "exit")
        val help = TestKey(this, "help")
        val save = TestKey(this, "save")
    }
}

object elementPicker : TestKey(null, "elementPicker") {
    object button : TestKey(elementPicker, "button") {
        val brandKit = TestKey(this, "brandKit")
        val companyAssets = TestKey(this, "companyAssets")
    }
    /**
     * Here a leaf, stickerList, is declared between two groups. Each still gets its parent the
     * same way: the groups name elementPicker, and the leaf uses `this`.
     */
    object dropDown : TestKey(elementPicker, "dropDown") {
        val stickerCategory = TestKey(this, "stickerCategory")
    }
    val stickerList = TestKey(this, "stickerList")
    object textField : TestKey(elementPicker, "textField") {
        val searchStickers = TestKey(this, "searchStickers")
    }
}

object export : TestKey(null, "export") {
    object button : TestKey(export, "button") {
        /**
         * Inside button the name export means this leaf, as with animations above.
         */
        val export = TestKey(this, "export")
        val extract = TestKey(this, "extract")
        val save = TestKey(this, "save")
        val share = TestKey(this, "share")
    }
    val smallPageList = TestKey(this, "smallPageList")

    /**
     * The object's Kotlin name is written in backticks, while the key's own name is the plain
     * string "switch". Tests refer to the group as export.`switch`.
     */
    object `switch` : TestKey(export, "switch") {
        val removePassword = TestKey(this, "removePassword")
        val setPassword = TestKey(this, "setPassword")
        val secure = TestKey(this, "secure")
        val applyRedactions = TestKey(this, "applyRedactions")
        val applyAnnotations = TestKey(this, "applyAnnotations")
        val submitForms = TestKey(this, "submitForms")
    }
}

object feedback : TestKey(null, "feedback") {
    object button : TestKey(feedback, "button") {
        val contact = TestKey(this, "contact")
    }
}

object fontPicker : TestKey(null, "fontPicker") {
    object slider : TestKey(fontPicker, "slider") {
        val textSize = TestKey(this, "textSize")
    }
    object textField : TestKey(fontPicker, "textField") {
        val textSize = TestKey(this, "textSize")
    }
}

object imagePicker : TestKey(null, "imagePicker") {
    object button : TestKey(imagePicker, "button") {
        val brandKit = TestKey(this, "brandKit")
        val companyAssets = TestKey(this, "companyAssets")
        val facebook = TestKey(this, "facebook")
        val gallery = TestKey(this, "gallery")
        val mls = TestKey(this, "mls")
        val more = TestKey(this, "more")
        val previouslyUploaded = TestKey(this, "previouslyUploaded")
        val stock = TestKey(this, "stock")
    }
}

object importPdf : TestKey(null, "importPdf") {
    object button : TestKey(importPdf, "button") {
        val execute = TestKey(this, "execute")
        val executeCancel = TestKey(this, "executeCancel")
        /**
         * `import` is a soft keyword in Kotlin, so it can stand as a property name here without
         * backticks.
         */
        val import = TestKey(this, "import")
        val replaceFontsForMe = TestKey(this, "replaceFontsForMe")
        val useAsIs = TestKey(this, "useAsIs")
    }
    object cell : TestKey(importPdf, "cell") {
        /**
         * The key path here is importPdf.cell.button. It is a second button group on this screen,
         * distinct from importPdf.button because its parent is cell.
         */
        object button : TestKey(importPdf.cell, "button") {
            val replaceWithBrandKitFont = TestKey(this, "replaceWithBrandKitFont")
            val replaceWithGoogleFont = TestKey(this, "replaceWithGoogleFont")
            val uploadFont = TestKey(this, "uploadFont")
        }
    }
    val fontList = TestKey(this, "fontList")
}

object mainNavigationHeader : TestKey(null, "mainNavigationHeader") {
    object button : TestKey(mainNavigationHeader, "button") {
        val helpCenter = TestKey(this, "helpCenter")
        val privacy = TestKey(this, "privacy")
        val rateApp = TestKey(this, "rateApp")
        val reportIssue = TestKey(this, "reportIssue")
        val requestFeature = TestKey(this, "requestFeature")
        val settings = TestKey(this, "settings")
        val team = TestKey(this, "team")
        val terms = TestKey(this, "terms")
    }
}

object myFormats : TestKey(null, "myFormats") {
    /**
     * The leaf name custom occurs four times in this tree: cell.custom,
     * cell.button.expandCollapse.custom, cell.button.remove.custom and cell.checkBox.custom. Only
     * the parents keep them apart.
     */
    object cell : TestKey(myFormats, "cell") {
        val custom = TestKey(this, "custom")
        object button : TestKey(myFormats.cell, "button") {
            // Unlike the other button groups, this one holds groups rather than leaves. That makes
            // myFormats.cell.button.expandCollapse.custom five levels deep, the deepest path in
            // the tree.
            object expandCollapse : TestKey(myFormats.cell.button, "expandCollapse") {
                val custom = TestKey(this, "custom")
            }
            object remove : TestKey(myFormats.cell.button, "remove") {
                val custom = TestKey(this, "custom")
            }
        }
        object checkBox : TestKey(myFormats.cell, "checkBox") {
            val custom = TestKey(this, "custom")
        }
    }
}

object pageOrder : TestKey(null, "pageOrder") {
    object button : TestKey(pageOrder, "button") {
        val addPage = TestKey(this, "addPage")
        val animation = TestKey(this, "animation")
        val appendPage = TestKey(this, "appendPage")
        val changeTemplate = TestKey(this, "changeTemplate")
        val delete = TestKey(this, "delete")
        val duplicate = TestKey(this, "duplicate")
        val resize = TestKey(this, "resize")
    }
    /**
     * A pageList leaf also sits under viewer; the two keys differ by their root.
     */
    val pageList = TestKey(this, "pageList")
}

object pdfActions : TestKey(null, "pdfActions") {
    val actionList = TestKey(this, "actionList")
}

object popup : TestKey(null, "popup") {
    object button : TestKey(popup, "button") {
        val cancel = TestKey(this, "cancel")
        val ok = TestKey(this, "ok")
    }
}

object projects : TestKey(null, "projects") {
    object button : TestKey(projects, "button") {
        val add = TestKey(this, "add")
        val mergeSelectedPdfs = TestKey(this, "mergeSelectedPdfs")
    }
    object cell : TestKey(projects, "cell") {
        /**
         * The path here is projects.cell.button, a group under cell and separate from
         * projects.button above.
         */
        object button : TestKey(projects.cell, "button") {
            val options = TestKey(this, "options")
            val pages = TestKey(this, "pages")
            val play = TestKey(this, "play")
        }
    }
    val projectList = TestKey(this, "projectList")
    object textField : TestKey(projects, "textField") {
        val projectName = TestKey(this, "projectName")
    }
}

object register : TestKey(null, "register") {
    object button : TestKey(register, "button") {
        /**
         * Inside button the name register means this leaf, as with export and animations.
         */
        val register = TestKey(this, "register")
        val signInFacebook = TestKey(this, "signInFacebook")
        val signInGoogle = TestKey(this, "signInGoogle")
    }
    object checkBox : TestKey(register, "checkBox") {
        val emailNotifications = TestKey(this, "emailNotifications")
        val privacy = TestKey(this, "privacy")
        val terms = TestKey(this, "terms")
    }
    object textField : TestKey(register, "textField") {
        val country = TestKey(this, "country")
        val language = TestKey(this, "language")
    }
}

object resize : TestKey(null, "resize") {
    object button : TestKey(resize, "button") {
        /**
         * The same shadowing happens here: inside button, resize means this leaf.
         */
        val resize = TestKey(this, "resize")
    }
    object dropDown : TestKey(resize, "dropDown") {
        val unit = TestKey(this, "unit")
    }
    object textField : TestKey(resize, "textField") {
        val height = TestKey(this, "height")
        val width = TestKey(this, "width")
    }
}

object socialAccounts : TestKey(null, "socialAccounts") {
    object button : TestKey(socialAccounts, "button") {
        val facebook = TestKey(this, "facebook")
        val instagram = TestKey(this, "instagram")
        val linkedIn = TestKey(this, "linkedIn")
        val pinterest = TestKey(this, "pinterest")
        val signIn = TestKey(this, "signIn")
        val twitter = TestKey(this, "twitter")
    }
    object checkBox : TestKey(socialAccounts, "checkBox") {
        val follow = TestKey(this, "follow")
    }
}

object templatePicker : TestKey(null, "templatePicker") {
    /**
     * This is the only group named label in the tree. Its two leaves differ only in their names.
     */
    object label : TestKey(templatePicker, "label") {
        val startFromBlank = TestKey(this, "startFromBlank")
        val startFromBlankOrGrid = TestKey(this, "startFromBlankOrGrid")
    }
}

object textEditor : TestKey(null, "textEditor") {
    object button : TestKey(textEditor, "button") {
        val close = TestKey(this, "close")
        val font = TestKey(this, "font")
    }
    object textField : TestKey(textEditor, "textField") {
        val text = TestKey(this, "text")
    }
}

object upgrade : TestKey(null, "upgrade") {
    object button : TestKey(upgrade, "button") {
        val retry = TestKey(this, "retry")
        val skip = TestKey(this, "skip")
        val upgradeMonthly = TestKey(this, "upgradeMonthly")
        val upgradeYearly = TestKey(this, "upgradeYearly")
    }
    object dropDown : TestKey(upgrade, "dropDown") {
        val paymentMethod = TestKey(this, "paymentMethod")
    }
}

object versionHistory : TestKey(null, "versionHistory") {
    val versionList = TestKey(this, "versionList")
}

object videoPicker : TestKey(null, "videoPicker") {
    /**
     * The leaves brandKit, companyAssets, gallery and more also occur under imagePicker.button.
     * The roots videoPicker and imagePicker tell them apart.
     */
    object button : TestKey(videoPicker, "button") {
        val brandKit = TestKey(this, "brandKit")
        val companyAssets = TestKey(this, "companyAssets")
        val gallery = TestKey(this, "gallery")
        val more = TestKey(this, "more")
        val myProjects = TestKey(this, "myProjects")
    }
}

object videoSourcePicker : TestKey(null, "videoSourcePicker") {
    object button : TestKey(videoSourcePicker, "button") {
        /**
         * addVideo is also a leaf under addVideoPart.button. Each has its own root.
         */
        val addVideo = TestKey(this, "addVideo")
        val startFromBlank = TestKey(this, "startFromBlank")
        val startFromImageOrGif = TestKey(this, "startFromImageOrGif")
        val startFromVideo = TestKey(this, "startFromVideo")
    }
}

object viewer : TestKey(null, "viewer") {
    /**
     * This screen has one leaf, viewer.pageList, and no groups.
     */
    val pageList = TestKey(this, "pageList")
}
