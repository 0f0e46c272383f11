/*
 * Wraps a COSDictionary for a viewport, holding bounds as a rectangle array, a nested measure
 * dictionary and a label name. The getters build new PDRectangle and MeasureSettings wrappers over
 * the stored objects on each call, and return null when an entry is missing or of the wrong kind.
 * Unlike MeasureSettings, the no-arg constructor writes no Type entry, and getType returns the
 * constant whatever the dictionary holds.
 */
package app.model.document;

import common.DictionaryWrapper;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.cos.COSDictionary;
import objects.Keys;
import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;

public class Viewport implements DictionaryWrapper
{

    public static final String TYPE_NAME = "Viewport";

    public final COSDictionary dictionary;

    public Viewport()
    {
        dictionary = new COSDictionary();
    }

    /**
     * Only a COSArray under BOUNDS yields a rectangle; a missing entry or any other value type
     * gives null rather than an exception.
     */
    public PDRectangle getBounds()
    {
        COSBase bounds = getDictionary().getItem(Keys.BOUNDS);
        if (bounds instanceof COSArray)
            return new PDRectangle((COSArray) bounds);
        else
            return null;
    }

    @Override
    public COSDictionary getDictionary()
    {
        return dictionary;
    }

    public MeasureSettings getMeasure()
    {
        COSBase measure = getDictionary().getItem(Keys.MEASURE);
        // Builds a new wrapper on each call over the stored dictionary; anything that is not a
        // COSDictionary yields null.
        if (measure instanceof COSDictionary)
            return new MeasureSettings((COSDictionary) measure);
        else
            return null;

    }

    public String getLabel()
    {
        return getDictionary().getNameAsString(Keys.LABEL);
    }

    public String getType()
    {
        return TYPE_NAME;
    }

    public void setBounds(PDRectangle rectangle)
    {
        getDictionary().setItem(Keys.BOUNDS, rectangle);
    }

    public void setMeasure(MeasureSettings measure)
    {
        getDictionary().setItem(Keys.MEASURE, measure);
    }

    public void setLabel(String label)
    {
        getDictionary().setName(Keys.LABEL, label);
    }

    public Viewport(COSDictionary dictionary)
    {
        this.dictionary = dictionary;
    }
}
