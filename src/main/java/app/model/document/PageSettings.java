/*
 * Extends the Measure dictionary wrapper with array entries holding float offsets and lists of
 * number-format dictionaries, plus a title string and a float under CYX. Every array setter builds
 * a fresh COSArray from its argument and replaces the whole entry, so changing one element means
 * reading the array, editing it and setting it back. Every format getter reads its entry as a
 * COSArray and wraps each element in a new NumberFormat2 over the stored dictionary, so setters
 * called on a returned wrapper change the stored data, while the returned Java array itself is
 * detached. Absent entries read back as null, not as empty arrays.
 */
package app.model.document;

import com.tom_roush.pdfbox.cos.COSDictionary;
import objects.Keys;
import com.tom_roush.pdfbox.cos.COSArray;

public class PageSettings extends MeasureSettings
{

    /**
     * The no-arg constructor writes this value, which also matches the fallback getUnit returns
     * when SUBTYPE is absent.
     */
    public static final String DEFAULT_UNIT = "RL";

    public PageSettings()
    {
        // The superclass no-arg constructor has already created the dictionary and set Type to
        // Measure; this then stores SUBTYPE explicitly, so the unit is in the dictionary rather
        // than only defaulted on read.
        setUnit(DEFAULT_UNIT);
    }

    /**
     * Replaces any previous O entry; getOffsets reads it back through toFloatArray.
     */
    public void setOffsets(float[] offsets)
    {
        COSArray objectArray = new COSArray();
        objectArray.setFloatArray(offsets);

        getDictionary().setItem("O", objectArray);
    }

    /**
     * Adds the wrappers in order, so index i of the stored D array holds formats[i], which
     * getDisplayFormats later rewraps; a null formats array throws NullPointerException in the
     * for-each loop before anything is stored.
     */
    public void setDisplayFormats(NumberFormat2[] formats)
    {
        COSArray objectArray = new COSArray();
        for (NumberFormat2 format : formats)
            objectArray.add(format);

        getDictionary().setItem("D", objectArray);
    }

    public void setScaleFormats(NumberFormat2[] formats)
    {
        COSArray objectArray = new COSArray();
        for (NumberFormat2 format : formats)
            objectArray.add(format);

        getDictionary().setItem("S", objectArray);
    }

    public void setTitle(String title)
    {
        getDictionary().setString(Keys.TITLE, title);
    }

    /**
     * @return A {@link NumberFormat2} array, or null.
     */
    public NumberFormat2[] getTransforms()
    {
        // Returns null when T is absent, not an empty array. A non-array value throws
        // ClassCastException. Each element must be a COSDictionary, and each call builds fresh
        // wrappers over the stored dictionaries.
        COSArray array = (COSArray) getDictionary().getItem("T");
        if (array != null)
        {
            NumberFormat2[] numberFormats = new NumberFormat2[array.size()];
            for (int i = 0; i < array.size(); i++)
            {
                COSDictionary dictionary = (COSDictionary) array.get(i);
                numberFormats[i] = new NumberFormat2(dictionary);
            }
            return numberFormats;
        }
        else
            return null;
    }


    /**
     * Same read pattern as the other format getters, but keyed by Keys.FORMAT_LIST rather than a
     * literal, matching setFormatList.
     */
    public NumberFormat2[] getFormatList()
    {
        COSArray array = (COSArray) getDictionary().getItem(Keys.FORMAT_LIST);
        if (array != null)
        {
            NumberFormat2[] numberFormats = new NumberFormat2[array.size()];
            for (int i = 0; i < array.size(); i++)
            {
                COSDictionary dictionary = (COSDictionary) array.get(i);
                numberFormats[i] = new NumberFormat2(dictionary);
            }
            return numberFormats;
        }
        else
            return null;
    }

    /**
     * Reads the CYX entry that setCenterY writes.
     */
    public float getCenterY()
    {
        return getDictionary().getFloat("CYX");
    }

    public NumberFormat2[] getXFormats()
    {
        COSArray array = (COSArray) getDictionary().getItem("X");
        if (array != null)
        {
            NumberFormat2[] numberFormats = new NumberFormat2[array.size()];
            for (int i = 0; i < array.size(); i++)
            {
                COSDictionary dictionary = (COSDictionary) array.get(i);
                numberFormats[i] = new NumberFormat2(dictionary);
            }
            return numberFormats;
        }
        else
            return null;
    }

    public NumberFormat2[] getYFormats()
    {
        COSArray array = (COSArray) getDictionary().getItem("Y");
        if (array != null)
        {
            NumberFormat2[] numberFormats = new NumberFormat2[array.size()];
            for (int i = 0; i < array.size(); i++)
            {
                COSDictionary dictionary = (COSDictionary) array.get(i);
                numberFormats[i] = new NumberFormat2(dictionary);
            }
            return numberFormats;
        }
        else
            return null;
    }

    /**
     * Builds a new float array from O, so for example setOffsets({1, 2}) followed by getOffsets
     * gives {1.0, 2.0}; null when O is absent.
     */
    public float[] getOffsets()
    {
        COSArray array = (COSArray) getDictionary().getItem("O");
        if (array != null)
            return array.toFloatArray();
        else
            return null;
    }

    public NumberFormat2[] getDisplayFormats()
    {
        COSArray array = (COSArray) getDictionary().getItem("D");
        if (array != null)
        {
            NumberFormat2[] numberFormats = new NumberFormat2[array.size()];
            for (int i = 0; i < array.size(); i++)
            {
                COSDictionary dictionary = (COSDictionary) array.get(i);
                numberFormats[i] = new NumberFormat2(dictionary);
            }
            return numberFormats;
        }
        else
            return null;
    }

    public NumberFormat2[] getScaleFormats()
    {
        COSArray array = (COSArray) getDictionary().getItem("S");
        if (array != null)
        {
            NumberFormat2[] numberFormats = new NumberFormat2[array.size()];
            for (int i = 0; i < array.size(); i++)
            {
                COSDictionary dictionary = (COSDictionary) array.get(i);
                numberFormats[i] = new NumberFormat2(dictionary);
            }
            return numberFormats;
        }
        else
            return null;
    }

    public String getTitle()
    {
        return getDictionary().getString(Keys.TITLE);
    }

    /**
     * Writes the T entry that getTransforms reads back; a second call replaces the array rather
     * than appending to it.
     */
    public void setTransforms(NumberFormat2[] formats)
    {
        COSArray objectArray = new COSArray();
        for (NumberFormat2 format : formats)
            objectArray.add(format);

        getDictionary().setItem("T", objectArray);
    }

    public void setFormatList(NumberFormat2[] formats)
    {
        COSArray objectArray = new COSArray();
        for (NumberFormat2 format : formats)
            objectArray.add(format);

        getDictionary().setItem(Keys.FORMAT_LIST, objectArray);
    }

    public void setCenterY(float centerY)
    {
        getDictionary().setFloat("CYX", centerY);
    }

    public void setXFormats(NumberFormat2[] formats)
    {
        COSArray objectArray = new COSArray();
        for (NumberFormat2 format : formats)
            objectArray.add(format);

        getDictionary().setItem("X", objectArray);
    }

    public void setYFormats(NumberFormat2[] formats)
    {
        COSArray objectArray = new COSArray();
        for (NumberFormat2 format : formats)
            objectArray.add(format);

        getDictionary().setItem("Y", objectArray);
    }

    /**
     * Wraps an existing dictionary without writing Type or SUBTYPE, so getUnit falls back to RL
     * when that dictionary has no SUBTYPE.
     */
    public PageSettings(COSDictionary dictionary)
    {
        super(dictionary);
    }
}
