/*
 * Builds the list of font families offered from the bundled font files, one FontFamily per
 * distinct family string, in order of first appearance. Each call walks a fixed table of
 * file-to-family pairs, finds or creates the family object for each pair, and stores the file name
 * in the style slot chosen from the end of the file name. Families are looked up in the list being
 * built, so later files for the same family add to the object already in the list. A fresh list is
 * made on every call, so nothing is shared between calls.
 */
package com.solrelix.inkive.singleton

import com.solrelix.inkive.model.FontFamily

/**
 * A singleton that is itself a no-argument function, so callers get the catalog by invoking
 * FontFamilyCatalog() and can pass the object wherever a () -> List<FontFamily> is expected.
 */
object FontFamilyCatalog : () -> List<FontFamily> {
    /**
     * Nothing is cached: the table is rebuilt and every FontFamily object is created anew on each
     * call, so changes a caller makes to the returned list or to its families are not seen by the
     * next call.
     */
    override fun invoke(): List<FontFamily> {
        // Holds the families in the order their family string first appears in the table; with the
        // current table, Abril Fatface comes first and Yellowtail last.
        val fontFamilies = arrayListOf<FontFamily>()

        // Each pair maps a bundled font file name to the family it belongs to. Several files may
        // share one family name; the part of the file name after the last hyphen or underscore decides which
        // style slot the file fills. The family string is used exactly as written, so "Coda
        // Caption:800" forms its own family distinct from any "Coda Caption". Moving entries
        // changes the order of families in the result, and a later file with the same family and
        // suffix replaces an earlier one.
        val webFonts = arrayOf(
            "AbrilFatface-Regular.ttf" to "Abril Fatface",
            "AlegreyaSC-Bold.ttf" to "Alegreya SC",
            "AlegreyaSC-BoldItalic.ttf" to "Alegreya SC",
            "AlegreyaSC-Italic.ttf" to "Alegreya SC",
            "AlegreyaSC-Regular.ttf" to "Alegreya SC",
            "AlfaSlabOne-Regular.ttf" to "Alfa Slab One",
            "Alike-Regular.ttf" to "Alike",
            "Allerta-Regular.ttf" to "Allerta",
            "AllertaStencil-Regular.ttf" to "Allerta Stencil",
            "Allura-Regular.ttf" to "Allura",
            "Amaranth-Bold.ttf" to "Amaranth",
            "Amaranth-BoldItalic.ttf" to "Amaranth",
            "Amaranth-Italic.ttf" to "Amaranth",
            "Amaranth-Regular.ttf" to "Amaranth",
            "AmaticSC-Bold.ttf" to "Amatic SC",
            "AmaticSC-Regular.ttf" to "Amatic SC",
            "Antic-Regular.ttf" to "Antic",
            "Anton.ttf" to "Anton",
            "ArchitectsDaughter.ttf" to "Architects Daughter",
            "ArchivoNarrow-Bold.ttf" to "Archivo Narrow",
            "ArchivoNarrow-BoldItalic.ttf" to "Archivo Narrow",
            "ArchivoNarrow-Italic.ttf" to "Archivo Narrow",
            "ArchivoNarrow-Regular.ttf" to "Archivo Narrow",
            "Arimo-Bold.ttf" to "Arimo",
            "Arimo-BoldItalic.ttf" to "Arimo",
            "Arimo-Italic.ttf" to "Arimo",
            "Arimo-Regular.ttf" to "Arimo",
            "Arvo-Bold.ttf" to "Arvo",
            "Arvo-BoldItalic.ttf" to "Arvo",
            "Arvo-Italic.ttf" to "Arvo",
            "Arvo-Regular.ttf" to "Arvo",
            "AutourOne-Regular.ttf" to "Autour One",
            "Belleza-Regular.ttf" to "Belleza",
            "BerkshireSwash-Regular.ttf" to "Berkshire Swash",
            "BigelowRules-Regular.ttf" to "Bigelow Rules",
            "BlackOpsOne-Regular.ttf" to "Black Ops One",
            "Butcherman-Regular.ttf" to "Butcherman",
            "CabinSketch-Bold.ttf" to "Cabin Sketch",
            "CabinSketch-Regular.ttf" to "Cabin Sketch",
            "CantataOne-Regular.ttf" to "Cantata One",
            "CantoraOne-Regular.ttf" to "Cantora One",
            "CarterOne.ttf" to "Carter One",
            "ChelseaMarket-Regular.ttf" to "Chelsea Market",
            "CherrySwash-Bold.ttf" to "Cherry Swash",
            "CherrySwash-Regular.ttf" to "Cherry Swash",
            "Chewy.ttf" to "Chewy",
            "Cinzel-Bold.ttf" to "Cinzel",
            "Cinzel-Regular.ttf" to "Cinzel",
            "ClickerScript-Regular.ttf" to "Clicker Script",
            "CodaCaption-Heavy.ttf" to "Coda Caption:800",
            "Codystar-Regular.ttf" to "Codystar",
            "ComingSoon.ttf" to "Coming Soon",
            "Courgette-Regular.ttf" to "Courgette",
            "Coustard-Regular.ttf" to "Coustard",
            "CraftyGirls.ttf" to "Crafty Girls",
            "Creepster-Regular.ttf" to "Creepster",
            "Crushed.ttf" to "Crushed",
            "DancingScript-Bold.ttf" to "Dancing Script",
            "DancingScript-Regular.ttf" to "Dancing Script",
            "Devonshire-Regular.ttf" to "Devonshire",
            "DiplomataSC-Regular.ttf" to "Diplomata SC",
            "DrSugiyama-Regular.ttf" to "Dr Sugiyama",
            "DroidSerif-Bold.ttf" to "Droid Serif",
            "DroidSerif-BoldItalic.ttf" to "Droid Serif",
            "DroidSerif-Italic.ttf" to "Droid Serif",
            "DroidSerif.ttf" to "Droid Serif",
            "Economica-Bold.ttf" to "Economica",
            "Economica-BoldItalic.ttf" to "Economica",
            "Economica-Italic.ttf" to "Economica",
            "Economica-Regular.ttf" to "Economica",
            "EmilysCandy-Regular.ttf" to "Emilys Candy",
            "Engagement-Regular.ttf" to "Engagement",
            "EuphoriaScript-Regular.ttf" to "Euphoria Script",
            "Fenix-Regular.ttf" to "Fenix",
            "Flamenco-Regular.ttf" to "Flamenco",
            "Fondamento-Italic.ttf" to "Fondamento",
            "Fondamento-Regular.ttf" to "Fondamento",
            "FreckleFace-Regular.ttf" to "Freckle Face",
            "FredokaOne-Regular.ttf" to "Fredoka One",
            "Frijole-Regular.ttf" to "Frijole",
            "GermaniaOne-Regular.ttf" to "Germania One",
            "GlassAntiqua-Regular.ttf" to "Glass Antiqua",
            "Glegoo-Bold.ttf" to "Glegoo",
            "Glegoo-Regular.ttf" to "Glegoo",
            "GochiHand-Regular.ttf" to "Gochi Hand",
            "Graduate-Regular.ttf" to "Graduate",
            "GrandHotel-Regular.ttf" to "Grand Hotel",
            "GreatVibes-Regular.ttf" to "Great Vibes",
            "Gruppo-Regular.ttf" to "Gruppo",
            "Gudea-Bold.ttf" to "Gudea",
            "Gudea-Italic.ttf" to "Gudea",
            "Gudea-Regular.ttf" to "Gudea",
            "HammersmithOne-Regular.ttf" to "Hammersmith One",
            "JotiOne-Regular.ttf" to "Joti One",
            "JuliusSansOne-Regular.ttf" to "Julius Sans One",
            "KiteOne-Regular.ttf" to "Kite One",
            "Knewave-Regular.ttf" to "Knewave",
            "Lato-Bold.ttf" to "Lato",
            "Lato-BoldItalic.ttf" to "Lato",
            "Lato-Italic.ttf" to "Lato",
            "Lato-Regular.ttf" to "Lato",
            "Lemon-Regular.ttf" to "Lemon",
            "LibreBaskerville-Bold.ttf" to "Libre Baskerville",
            "LibreBaskerville-Italic.ttf" to "Libre Baskerville",
            "LibreBaskerville-Regular.ttf" to "Libre Baskerville",
            "LilitaOne-Regular.ttf" to "Lilita One",
            "LilyScriptOne-Regular.ttf" to "Lily Script One",
            "Limelight-Regular.ttf" to "Limelight",
            "Lobster-Regular.ttf" to "Lobster",
            "LondrinaOutline-Regular.ttf" to "Londrina Outline",
            "LondrinaShadow-Regular.ttf" to "Londrina Shadow",
            "LondrinaSketch-Regular.ttf" to "Londrina Sketch",
            "Lora-Bold.ttf" to "Lora",
            "Lora-BoldItalic.ttf" to "Lora",
            "Lora-Italic.ttf" to "Lora",
            "Lora-Regular.ttf" to "Lora",
            "LoveYaLikeASister.ttf" to "Love Ya Like A Sister",
            "Lustria-Regular.ttf" to "Lustria",
            "Megrim.ttf" to "Megrim",
            "MiltonianTattoo-Regular.ttf" to "Miltonian Tattoo",
            "MrDafoe-Regular.ttf" to "Mr Dafoe",
            "MysteryQuest-Regular.ttf" to "Mystery Quest",
            "Niconne-Regular.ttf" to "Niconne",
            "NixieOne-Regular.ttf" to "Nixie One",
            "Nunito-Bold.ttf" to "Nunito",
            "Nunito-Regular.ttf" to "Nunito",
            "OpenSans-Bold.ttf" to "Open Sans",
            "OpenSans-BoldItalic.ttf" to "Open Sans",
            "OpenSans-Italic.ttf" to "Open Sans",
            "OpenSans-Regular.ttf" to "Open Sans",
            "Oregano-Italic.ttf" to "Oregano",
            "Oregano-Regular.ttf" to "Oregano",
            "OvertheRainbow.ttf" to "Over the Rainbow",
            "PT_Sans-Web-Bold.ttf" to "PT Sans",
            "PT_Sans-Web-BoldItalic.ttf" to "PT Sans",
            "PT_Sans-Web-Italic.ttf" to "PT Sans",
            "PT_Sans-Web-Regular.ttf" to "PT Sans",
            "PT_Serif-Web-Bold.ttf" to "PT Serif",
            "PT_Serif-Web-BoldItalic.ttf" to "PT Serif",
            "PT_Serif-Web-Italic.ttf" to "PT Serif",
            "PT_Serif-Web-Regular.ttf" to "PT Serif",
            "Pacifico.ttf" to "Pacifico",
            "Parisienne-Regular.ttf" to "Parisienne",
            "PermanentMarker.ttf" to "Permanent Marker",
            "PinyonScript-Regular.ttf" to "Pinyon Script",
            "PlayfairDisplaySC-Bold.ttf" to "Playfair Display SC",
            "PlayfairDisplaySC-BoldItalic.ttf" to "Playfair Display SC",
            "PlayfairDisplaySC-Italic.ttf" to "Playfair Display SC",
            "PlayfairDisplaySC-Regular.ttf" to "Playfair Display SC",
            "Prata-Regular.ttf" to "Prata",
            "PrincessSofia-Regular.ttf" to "Princess Sofia",
            "ProstoOne-Regular.ttf" to "Prosto One",
            "Quando-Regular.ttf" to "Quando",
            "Quattrocento-Bold.ttf" to "Quattrocento",
            "Quattrocento-Regular.ttf" to "Quattrocento",
            "Qwigley-Regular.ttf" to "Qwigley",
            "RacingSansOne-Regular.ttf" to "Racing Sans One",
            "Raleway-Bold.ttf" to "Raleway",
            "Raleway-Regular.ttf" to "Raleway",
            "Ribeye-Regular.ttf" to "Ribeye",
            "RibeyeMarrow-Regular.ttf" to "Ribeye Marrow",
            "Roboto-Bold.ttf" to "Roboto",
            "Roboto-BoldItalic.ttf" to "Roboto",
            "Roboto-Italic.ttf" to "Roboto",
            "Roboto-Regular.ttf" to "Roboto",
            "RobotoCondensed-Bold.ttf" to "Roboto Condensed",
            "RobotoCondensed-BoldItalic.ttf" to "Roboto Condensed",
            "RobotoCondensed-Italic.ttf" to "Roboto Condensed",
            "RobotoCondensed-Regular.ttf" to "Roboto Condensed",
            "RockSalt.ttf" to "Rock Salt",
            "Rokkitt-Bold.ttf" to "Rokkitt",
            "Rokkitt-Regular.ttf" to "Rokkitt",
            "Rosario-Bold.ttf" to "Rosario",
            "Rosario-BoldItalic.ttf" to "Rosario",
            "Rosario-Italic.ttf" to "Rosario",
            "Rosario-Regular.ttf" to "Rosario",
            "RumRaisin-Regular.ttf" to "Rum Raisin",
            "Ruthie-Regular.ttf" to "Ruthie",
            "Rye-Regular.ttf" to "Rye",
            "Sacramento-Regular.ttf" to "Sacramento",
            "Sanchez-Italic.ttf" to "Sanchez",
            "Sanchez-Regular.ttf" to "Sanchez",
            "Satisfy-Regular.ttf" to "Satisfy",
            "Schoolbell.ttf" to "Schoolbell",
            "ShadowsIntoLight.ttf" to "Shadows Into Light",
            "ShareTech-Regular.ttf" to "Share Tech",
            "ShareTechMono-Regular.ttf" to "Share Tech Mono",
            "SixCaps.ttf" to "Six Caps",
            "Sniglet-Regular.ttf" to "Sniglet",
            "SpecialElite.ttf" to "Special Elite",
            "Stalemate-Regular.ttf" to "Stalemate",
            "StintUltraExpanded-Regular.ttf" to "Stint Ultra Expanded",
            "Stoke-Regular.ttf" to "Stoke",
            "Tangerine_Bold.ttf" to "Tangerine",
            "Tangerine_Regular.ttf" to "Tangerine",
            "TextMeOne-Regular.ttf" to "Text Me One",
            "TheGirlNextDoor.ttf" to "The Girl Next Door",
            "Trocchi-Regular.ttf" to "Trocchi",
            "Trykker-Regular.ttf" to "Trykker",
            "Ultra.ttf" to "Ultra",
            "UnifrakturMaguntia-Book.ttf" to "UnifrakturMaguntia",
            "VT323-Regular.ttf" to "VT323",
            "VampiroOne-Regular.ttf" to "Vampiro One",
            "VastShadow-Regular.ttf" to "Vast Shadow",
            "Vidaloka-Regular.ttf" to "Vidaloka",
            "Volkhov-Bold.ttf" to "Volkhov",
            "Volkhov-BoldItalic.ttf" to "Volkhov",
            "Volkhov-Italic.ttf" to "Volkhov",
            "Volkhov-Regular.ttf" to "Volkhov",
            "Yellowtail-Regular.ttf" to "Yellowtail"
        )

        // Walks every pair in table order; that order fixes both the family order in the result
        // and which file wins when two files fill the same slot, because the later assignment
        // overwrites the earlier one.
        for ((fileName, familyName) in webFonts) {
            // A new FontFamily is made for each pair only as a probe: it becomes the stored object
            // when the family is new, and is dropped otherwise.
            var fontFamily = FontFamily(familyName)

            // contains and indexOf compare with FontFamily's equals, so whether two pairs share
            // one object depends on how that equals treats the family string. Each lookup scans
            // the list from the start, so building the catalog takes time roughly proportional to
            // the table size times the number of families.
            if (!fontFamilies.contains(fontFamily)) {
                fontFamilies.add(fontFamily)
            } else {
                // Switches to the object already in the list, so the style assignment below lands
                // on the family the caller will receive; keeping the probe here would write the
                // file into an object that is then thrown away. For example, "Arvo-Italic.ttf"
                // fills the italic slot of the same Arvo object that "Arvo-Bold.ttf" and
                // "Arvo-BoldItalic.ttf" already filled.
                fontFamily = fontFamilies[fontFamilies.indexOf(fontFamily)]
            }

            // The test uses the same two characters as the split below, so a name that passes
            // always splits into at least two parts, and the last part is the text after the final
            // separator.
            if (fileName.contains("-") || fileName.contains("_")) {
                // Splitting on both characters at once lets mixed names work:
                // "PT_Sans-Web-BoldItalic.ttf" splits into PT, Sans, Web and BoldItalic.ttf, and
                // "Tangerine_Bold.ttf" into Tangerine and Bold.ttf.
                val fileNameParts = fileName.split("-", "_")

                // The suffix is matched exactly and case-sensitively with the ".ttf" extension
                // included, so "BoldItalic.ttf" never fills the bold slot. "Heavy.ttf" and
                // "Book.ttf" count as regular, so "CodaCaption-Heavy.ttf" becomes the regular file
                // of "Coda Caption:800". A suffix outside these cases, or the same name with
                // another extension, sets no slot at all, yet its family has already been added to
                // the list above.
                when (fileNameParts.last()) {
                    "Bold.ttf" -> fontFamily.bold = fileName
                    "Regular.ttf", "Heavy.ttf", "Book.ttf" -> fontFamily.regular = fileName
                    "Italic.ttf" -> fontFamily.italic = fileName
                    "BoldItalic.ttf" -> fontFamily.boldItalic = fileName
                }
            } else {
                // A name with no hyphen or underscore, such as "Anton.ttf" or "DroidSerif.ttf", is taken as the
                // regular style.
                fontFamily.regular = fileName
            }
        }

        // Slots with no matching file, such as italic for Tangerine, keep whatever value
        // FontFamily gives them on construction. With the current table every family gets at least
        // one slot set, and families such as Anton get only the regular slot.
        return fontFamilies
    }
}
